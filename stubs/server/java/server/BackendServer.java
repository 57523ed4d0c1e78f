// Replaces the app's backend (http://www.i-dental.me): a small HTTP server on the JDK's
// com.sun.net.httpserver, state in memory, seeded from stubs/server/seed.json. The SMS gateway is
// part of it: each code it sends is printed as "[SMS] <purpose> <phone> <code>".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static com.quaterel.cliniconcloud.base.ErrorCode.*;

public class BackendServer
{
	// Status codes are those of com.quaterel.cliniconcloud.base.ErrorCode (imported); these are their texts.
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
	static
	{
		MESSAGES.put(BAD_PARAM, "请求参数错误");
		MESSAGES.put(NOT_LOGIN, "用户未登录");
		MESSAGES.put(NOT_FOUND, "请求的内容不存在");
		MESSAGES.put(SERVER_ERROR, "服务器错误，请稍后再试");
		MESSAGES.put(USER_EXISTS, "该手机号已注册");
		MESSAGES.put(WRONG_PASSWORD, "账号或密码错误");
		MESSAGES.put(SMS_CODE_WRONG, "验证码错误或已过期");
		MESSAGES.put(USER_NOT_FOUND, "该手机号未注册");
		MESSAGES.put(INVITE_CODE_INVALID, "邀请码无效");
		MESSAGES.put(COUPON_CODE_INVALID, "兑换码无效或已被使用");
		MESSAGES.put(SLOT_TAKEN, "该时段已被预约，请选择其他时间");
		MESSAGES.put(ORDER_STATE, "当前预约状态不能进行此操作");
		MESSAGES.put(NOT_COLLECTED, "尚未收藏");
		MESSAGES.put(INTEGRAL_NOT_ENOUGH, "积分不足");
		MESSAGES.put(CHECKED_IN, "今天已经签到过了");
	}

	static final int CHECK_IN_POINTS = 10, SHARE_POINTS = 5, INVITE_POINTS = 100;
	static final long SMS_VALID_MS = 10 * 60 * 1000L, DAY_MS = 24 * 60 * 60 * 1000L;

	/** The last SMS code sent to each phone, for the person who reads it. */
	private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<String, String>();

	private final HttpServer http;
	private final Random random = new Random();
	/** SMS codes sent, by "purpose:phone" (purpose register, reset or booking): {code, time sent}. */
	private final Map<String, String[]> sms = new HashMap<String, String[]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final long startDay;
	private List<Obj> insTypes, departments, reasons, insurance, clinics, doctors, evaluations, users, orders, treatments,
			favourites, coupons, couponCodes, messages, news, adverts;
	private final List<Obj> feedbacks = new ArrayList<Obj>(), exchanges = new ArrayList<Obj>();
	private final Map<Long, Obj> slots = new LinkedHashMap<Long, Obj>();

	// Set for the request being handled (requests are handled one at a time on the server's thread).
	private String host;
	private Map<String, String> params;
	private Map<String, byte[]> files;

	public static void main(String[] args) throws IOException
	{
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("BackendServer listening on http://127.0.0.1:" + server.port());
	}

	public static BackendServer start(int port) throws IOException
	{
		return new BackendServer(port);
	}

	/** The last SMS code sent to this phone (any purpose), or null. */
	public static String lastSmsCode(String phone)
	{
		return LAST_SMS.get(phone);
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	private BackendServer(int port) throws IOException
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		startDay = c.getTimeInMillis();
		loadSeed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	private void loadSeed() throws IOException
	{
		String path = System.getProperty("cliniconcloud.seed", "stubs/server/seed.json");
		Obj seed = (Obj) Json.parse(new String(readAll(new FileInputStream(path)), StandardCharsets.UTF_8));
		insTypes = seed.list("insTypes");
		departments = seed.list("departments");
		reasons = seed.list("reasons");
		insurance = seed.list("insurance");
		clinics = seed.list("clinics");
		doctors = seed.list("doctors");
		evaluations = seed.list("evaluations");
		users = seed.list("users");
		orders = seed.list("orders");
		treatments = seed.list("treatments");
		favourites = seed.list("favourites");
		coupons = seed.list("coupons");
		couponCodes = seed.list("couponCodes");
		messages = seed.list("messages");
		news = seed.list("news");
		adverts = seed.list("adverts");
		for (List<Obj> list : Arrays.asList(evaluations, messages, news, favourites))
		{
			for (Obj o : list)
			{
				o.put("createTime", seedTime(o));
			}
		}
		for (Obj o : orders)
		{
			o.put("registerAppointmentTime", seedTime(o));
			o.put("clinicId", doctor(o.l("doctorId")).l("clinicId"));
			o.put("registerNumber", registerNumber(o));
		}
		for (Obj o : treatments)
		{
			o.put("treatTime", seedTime(o));
		}
		for (Obj o : coupons)
		{
			o.put("validityStartTime", startDay + o.l("startDay") * DAY_MS);
			o.put("validityEndTime", startDay + o.l("endDay") * DAY_MS + DAY_MS - 1000);
		}
		for (Obj o : news)
		{
			o.put("beginDate", date(o.l("beginDay")));
			o.put("endDate", date(o.l("endDay")));
		}
		// Schedules for the next 14 days: slot id = doctorId * 10000 + day * 10 + index of the time.
		for (Obj d : doctors)
		{
			for (int day = 0; day < 14; day++)
			{
				List<Object> times = (List<Object>) d.get("slots");
				for (int i = 0; i < times.size(); i++)
				{
					long id = d.l("id") * 10000 + day * 10 + i;
					slots.put(id, new Obj().with("id", id).with("doctorId", d.l("id")).with("closedStatus", 1)
							.with("registerStatus", 1).with("scheduleDate", date(day))
							.with("scheduleTime", times.get(i).toString()));
				}
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			host = "http://" + ex.getRequestHeaders().getFirst("Host");
			params = new HashMap<String, String>();
			files = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
			{
				parseMultipart(body, type);
			}
			else if (body.length > 0)
			{
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			if (path.startsWith("/img/"))
			{
				send(ex, 200, "image/png", png(path));
			}
			else if (uploads.containsKey(path))
			{
				send(ex, 200, "image/jpeg", uploads.get(path));
			}
			else if (path.startsWith("/html/"))
			{
				String html = page(path.substring(6));
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
						(html == null ? page("", "未找到", "页面不存在。") : html).getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				Obj out = new Obj();
				try
				{
					Object data = api(path);
					out.with("status", OK).with("msg", "操作成功").with("data", data);
				}
				catch (ApiError e)
				{
					out.with("status", e.code).with("msg", e.getMessage()).with("data", null);
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					out.with("status", SERVER_ERROR).with("msg", MESSAGES.get(SERVER_ERROR)).with("data", null);
				}
				send(ex, 200, "application/json;charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			}
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private void parseForm(String s) throws IOException
	{
		if (s == null || s.isEmpty())
		{
			return;
		}
		for (String pair : s.split("&"))
		{
			int eq = pair.indexOf('=');
			// Pairs with no '=' or with an empty name are dropped, and a repeated name keeps only
			// its last value, so a body pair overrides a query pair of the same name. URL-standard
			// form parsing keeps 'a' as name a with an empty value and keeps every repeat. It also
			// leaves a malformed % escape as it is, where URLDecoder throws
			// IllegalArgumentException.
			if (eq > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void parseMultipart(byte[] body, String type)
	{
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
			{
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headerEnd);
			if (headerEnd < 0 || next < 0)
			{
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			if (name != null && attribute(headers, "filename") != null)
			{
				files.put(name, data);
			}
			else if (name != null)
			{
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key)
	{
		// Only a quoted value written right after '; ' is found. RFC 7578 headers may also carry
		// parameters unquoted or as filename*, and such a part reads here as having no name or no
		// file.
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0)
		{
			return null;
		}
		int from = i + key.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
			{
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	// ---------------------------------------------------------------- API routing

	private Object api(String path)
	{
		String[] s = path.replaceFirst("^/api/?", "").split("/");
		String route = s[0] + "/" + (s.length > 1 ? s[1] : "");
		switch (route)
		{
			case "user/login": return login();
			case "user/thirdLogin": return thirdLogin();
			case "user/register": return register();
			case "user/resetPwdByPhone": return resetPassword();
			case "user/updateInfo": return updateInfo();
			case "user/uploadHeadPic": return uploadHead();
			case "user/feedback": return feedback();
			case "user/inviteCode": return inviteCode();
			case "sms/register": return sendSms("register");
			case "sms/resetPwd": return sendSms("reset");
			case "sms/booking": return sendSms("booking");
			case "integral/add": return addIntegral();
			case "integral/exchange": return exchangeIntegral();
			case "search/": return search();
			case "clinic/info": return clinicInfo();
			case "clinic/comments": return comments(clinicEvaluations(num("id")));
			case "clinic/doctors": return clinicDoctors();
			case "doctor/comments": return comments(doctorEvaluations(num("id")));
			case "doctor/schedule": return schedule();
			case "booking/options": return bookingOptions(s);
			case "booking/create": return book();
			case "order/list": return orderList();
			case "order/cancel": return cancelOrder();
			case "order/delete": return deleteOrder(s.length > 2 ? s[2] : "");
			case "order/update": return updateOrder();
			case "treatment/list": return treatmentList();
			case "treatment/detail": return treatmentDetail();
			case "evaluation/add": return addEvaluation();
			case "message/list": return messageList();
			case "news/list": return newsList();
			case "im/users": return imUsers();
			case "advert/list": return advertList();
			default: break;
		}
		if ("collect".equals(s[0]) && s.length > 2)
		{
			return collect(s);
		}
		if ("coupon".equals(s[0]) && s.length > 2)
		{
			return coupon(s);
		}
		throw new ApiError(NOT_FOUND);
	}

	// ---------------------------------------------------------------- users, SMS, points

	private Object login()
	{
		Obj u = find(users, "phone", req("userName"));
		if (u == null || !u.s("password").equals(req("password")))
		{
			throw new ApiError(WRONG_PASSWORD);
		}
		return userJson(u);
	}

	/** The account of this openId on this platform (thirdParyType); the first sign-in creates it. */
	private Object thirdLogin()
	{
		String openId = req("openId");
		long type = num("thirdParyType");
		for (Obj u : users)
		{
			if (u.s("openId").equals(openId) && u.l("thirdParyType") == type)
			{
				return userJson(u);
			}
		}
		return userJson(newUser("", "", p("nickName")).with("openId", openId).with("thirdParyType", type).with("headUrl", p("headUrl")));
	}

	private Object sendSms(String purpose)
	{
		String phone = req("phone");
		Obj u = find(users, "phone", phone);
		if ("register".equals(purpose) && u != null)
		{
			throw new ApiError(USER_EXISTS);
		}
		if ("reset".equals(purpose) && u == null)
		{
			throw new ApiError(USER_NOT_FOUND);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(purpose + ":" + phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
		LAST_SMS.put(phone, code);
		// No text message is sent: the code is only stored for checkSms, kept for lastSmsCode and
		// printed, where a real SMS gateway delivers it to the phone.
		System.out.println("[SMS] " + purpose + " " + phone + " " + code);
		return null;
	}

	private void checkSms(String purpose, String phone, String code)
	{
		String[] sent = sms.get(purpose + ":" + phone);
		if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS)
		{
			throw new ApiError(SMS_CODE_WRONG);
		}
		sms.remove(purpose + ":" + phone);
	}

	private Object register()
	{
		String phone = req("phone");
		String password = req("password");
		if (find(users, "phone", phone) != null)
		{
			throw new ApiError(USER_EXISTS);
		}
		checkSms("register", phone, p("code"));
		newUser(phone, password, p("nickName"));
		return null;
	}

	/** A new account (gender -1: not given yet), with its invite code and chat account. */
	private Obj newUser(String phone, String password, String nickName)
	{
		long id = nextId(users);
		Obj u = new Obj().with("id", id).with("phone", phone).with("password", password).with("nickName", nickName)
				.with("gender", -1).with("inviteCode", "U" + (100000 + id)).with("emName", "cust" + id).with("emPass", "empass" + id);
		users.add(u);
		return u;
	}

	private Object resetPassword()
	{
		String phone = req("phone");
		String password = req("password");
		Obj u = find(users, "phone", phone);
		if (u == null)
		{
			throw new ApiError(USER_NOT_FOUND);
		}
		checkSms("reset", phone, p("code"));
		u.put("password", password);
		return null;
	}

	private Object updateInfo()
	{
		Obj u = user(p("info.id"));
		if (p("info.name") == null && p("info.nickName") == null && p("info.gender") == null)
		{
			throw new ApiError(BAD_PARAM);
		}
		if (p("info.name") != null)
		{
			u.put("name", p("info.name"));
		}
		if (p("info.nickName") != null)
		{
			u.put("nickName", p("info.nickName"));
		}
		if (p("info.gender") != null)
		{
			u.put("gender", num("info.gender"));
		}
		return null;
	}

	private Object uploadHead()
	{
		Obj u = user(p("customerId"));
		byte[] file = files.get("file");
		if (file == null || file.length == 0)
		{
			throw new ApiError(BAD_PARAM);
		}
		String path = "/upload/head_" + u.l("id") + "_" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, file);
		u.put("headUrl", path);
		return host + path;
	}

	private Object feedback()
	{
		Obj u = user(p("customerId"));
		String content = req("content").trim();
		if (content.isEmpty())
		{
			throw new ApiError(BAD_PARAM);
		}
		feedbacks.add(new Obj().with("customerId", u.l("id")).with("content", content).with("createTime", now()));
		return null;
	}

	private Object inviteCode()
	{
		Obj u = user(p("invitedCustomerId"));
		String code = req("inviteCode").trim();
		Obj inviter = null;
		for (Obj o : users)
		{
			if (o.s("inviteCode").equalsIgnoreCase(code))
			{
				inviter = o;
			}
		}
		if (inviter == null || inviter == u || u.l("invitedBy") != 0)
		{
			throw new ApiError(INVITE_CODE_INVALID);
		}
		u.put("invitedBy", inviter.l("id"));
		inviter.put("integral", inviter.l("integral") + INVITE_POINTS);
		return null;
	}

	private Object addIntegral()
	{
		Obj u = user(p("customerId"));
		String type = req("type");
		int added;
		if ("CHECK_IN".equals(type))
		{
			if (today().equals(u.s("lastCheckIn")))
			{
				throw new ApiError(CHECKED_IN);
			}
			u.put("lastCheckIn", today());
			added = CHECK_IN_POINTS;
		}
		else if ("SHARE_TO_FRIEND_CIRCLE".equals(type))
		{
			added = SHARE_POINTS;
		}
		else
		{
			throw new ApiError(BAD_PARAM);
		}
		u.put("integral", u.l("integral") + added);
		return new Obj().with("added", added).with("total", u.l("integral"));
	}

	private Object exchangeIntegral()
	{
		Obj u = user(p("customerId"));
		String phone = req("phone").trim();
		String type = req("type");
		long cost = "FIVE".equals(type) ? 500 : "TEN".equals(type) ? 1000 : "FIFTY".equals(type) ? 5000 : 0;
		if (cost == 0 || phone.isEmpty())
		{
			throw new ApiError(BAD_PARAM);
		}
		if (u.l("integral") < cost)
		{
			throw new ApiError(INTEGRAL_NOT_ENOUGH);
		}
		u.put("integral", u.l("integral") - cost);
		exchanges.add(new Obj().with("customerId", u.l("id")).with("phone", phone).with("type", type).with("createTime", now()));
		return new Obj().with("total", u.l("integral"));
	}

	private Obj userJson(Obj u)
	{
		return new Obj().with("id", u.l("id")).with("name", u.s("name")).with("nickName", u.s("nickName"))
				.with("phone", u.s("phone")).with("headUrl", url(u.s("headUrl"))).with("integral", u.l("integral"))
				.with("gender", u.l("gender")).with("inviteCode", u.s("inviteCode"))
				.with("emName", u.s("emName")).with("emPass", u.s("emPass"));
	}

	// ---------------------------------------------------------------- clinics, doctors, comments

	private Object search()
	{
		double[] ref = point("latitude", "longitude");
		if (ref == null)
		{
			ref = point("currentlatitude", "currentLongitude");
		}
		String city = p("city") == null ? "" : p("city").trim().replaceAll("市$", "");
		String keyword = p("search") == null ? "" : p("search").trim();
		double scale = Double.parseDouble(req("distenceScale"));
		boolean doctorResult = "DOCTOR".equalsIgnoreCase(p("resultType"));
		List<Obj> found = new ArrayList<Obj>();
		for (Obj c : clinics)
		{
			boolean inCity = city.isEmpty() || c.s("city").equals(city) || c.s("cityEn").equalsIgnoreCase(city);
			boolean near = ref == null || scale <= 0 || distance(ref, c) <= scale;
			if (!inCity || !near)
			{
				continue;
			}
			if (!doctorResult)
			{
				if (keyword.isEmpty() || c.s("institutionsName").contains(keyword) || c.s("practiceAddress").contains(keyword)
						|| c.s("institutionsDomain").contains(keyword))
				{
					found.add(clinicJson(c, ref));
				}
				continue;
			}
			for (Obj d : doctors)
			{
				if (d.l("clinicId") == c.l("id") && (keyword.isEmpty() || d.s("userName").contains(keyword)
						|| d.s("title").contains(keyword) || c.s("institutionsName").contains(keyword)))
				{
					found.add(doctorJson(d, ref));
				}
			}
		}
		final String sortKey = "4".equals(p("type")) ? "commentStar" : "5".equals(p("type")) ? "appointmentNum" : "distance";
		final int sign = "distance".equals(sortKey) ? 1 : -1;
		Collections.sort(found, new Comparator<Obj>()
		{
			public int compare(Obj a, Obj b)
			{
				return sign * Double.compare(a.d(sortKey), b.d(sortKey));
			}
		});
		return page(found, intParam("page", 1), intParam("pageSize", 10));
	}

	private Object clinicInfo()
	{
		Obj c = clinic(num("id"));
		Obj o = clinicJson(c, null).with("institutionsBio", c.s("institutionsBio"));
		List<Obj> offers = new ArrayList<Obj>();
		for (Obj n : offers(c.l("id")))
		{
			offers.add(new Obj().with("title", n.s("title")).with("beginDate", n.s("beginDate"))
					.with("endDate", n.s("endDate")).with("money", n.l("money")));
		}
		o.put("newsVos", offers);
		o.put("evaluationDetailPageInfo", page(evaluationJson(clinicEvaluations(c.l("id"))), 1, 5));
		return o;
	}

	private Object comments(List<Obj> list)
	{
		String queryDate = queryDate();
		List<Obj> shown = new ArrayList<Obj>();
		for (Obj e : list)
		{
			if (e.s("createTime").compareTo(queryDate) <= 0)
			{
				shown.add(e);
			}
		}
		return page(evaluationJson(shown), intParam("page", 1), intParam("pageSize", 5)).with("queryDate", queryDate);
	}

	private Object clinicDoctors()
	{
		Obj c = clinic(num("id"));
		List<Obj> list = new ArrayList<Obj>();
		for (Obj d : doctors)
		{
			if (d.l("clinicId") == c.l("id"))
			{
				list.add(doctorJson(d, null));
			}
		}
		return list;
	}

	private Object schedule()
	{
		Obj d = doctor(num("doctorId"));
		String date = req("date");
		List<Obj> list = new ArrayList<Obj>();
		for (Obj slot : slots.values())
		{
			if (slot.l("doctorId") == d.l("id") && slot.s("scheduleDate").equals(date))
			{
				list.add(slot);
			}
		}
		return list;
	}

	private Obj clinicJson(Obj c, double[] ref)
	{
		long id = c.l("id");
		List<Object> images = new ArrayList<Object>();
		for (int i = 1; i <= c.l("images"); i++)
		{
			images.add(host + "/img/clinic/" + id + "_" + i + ".png");
		}
		List<Obj> offers = offers(id);
		return new Obj().with("id", id).with("institutionsName", c.s("institutionsName"))
				.with("institutionsDomain", c.s("institutionsDomain")).with("practiceAddress", c.s("practiceAddress"))
				.with("latitude", c.d("latitude")).with("longitude", c.d("longitude")).with("commentStar", star(clinicEvaluations(id)))
				.with("serviceEmName", c.s("serviceEmName")).with("serviceEmNickName", c.s("serviceEmNickName"))
				.with("serviceEmHeadUrl", c.s("serviceEmName").isEmpty() ? "" : host + "/img/service/" + id + ".png")
				.with("favour", offers.size()).with("favourDesc", offers.isEmpty() ? "" : offers.get(0).s("title"))
				.with("appointmentFee", c.l("appointmentFee")).with("appointmentNum", c.l("appointmentNum"))
				.with("establishTime", c.s("establishTime")).with("vip", c.b("vip")).with("distance", distance(ref, c))
				.with("introduceImageUrl", images);
	}

	private Obj doctorJson(Obj d, double[] ref)
	{
		Obj c = clinic(d.l("clinicId"));
		return doctorBrief(d).with("bio", d.s("bio")).with("commentStar", star(doctorEvaluations(d.l("id"))))
				.with("appointmentNum", d.l("appointmentNum")).with("distance", distance(ref, c))
				.with("clinicDetai", clinicJson(c, ref));
	}

	private Obj doctorBrief(Obj d)
	{
		return new Obj().with("id", d.l("id")).with("userName", d.s("userName"))
				.with("photoUrl", host + "/img/doctor/" + d.l("id") + ".png").with("title", d.s("title"));
	}

	private List<Obj> offers(long clinicId)
	{
		List<Obj> list = new ArrayList<Obj>();
		for (Obj n : news)
		{
			if ("FAVOR".equals(n.s("type")) && n.l("clinicId") == clinicId && n.s("endDate").compareTo(today()) >= 0)
			{
				list.add(n);
			}
		}
		return list;
	}

	private List<Obj> doctorEvaluations(long doctorId)
	{
		List<Obj> list = new ArrayList<Obj>();
		for (Obj e : evaluations)
		{
			if (e.l("doctorId") == doctorId)
			{
				list.add(e);
			}
		}
		return newestFirst(list, "createTime");
	}

	private List<Obj> clinicEvaluations(long clinicId)
	{
		List<Obj> list = new ArrayList<Obj>();
		for (Obj e : evaluations)
		{
			if (doctor(e.l("doctorId")).l("clinicId") == clinicId)
			{
				list.add(e);
			}
		}
		return newestFirst(list, "createTime");
	}

	private static List<Obj> evaluationJson(List<Obj> list)
	{
		List<Obj> out = new ArrayList<Obj>();
		for (Obj e : list)
		{
			out.add(new Obj().with("evaluationScore", e.l("evaluationScore"))
					.with("customerName", e.s("customerName")).with("createTime", e.s("createTime"))
					.with("evaluationContent", e.s("evaluationContent")));
		}
		return out;
	}

	private static double star(List<Obj> list)
	{
		double sum = 0;
		for (Obj e : list)
		{
			sum += e.d("evaluationScore");
		}
		return list.isEmpty() ? 0.0 : Math.round(sum / list.size() * 10) / 10.0;
	}

	// ---------------------------------------------------------------- bookings, orders, treatments

	private Object bookingOptions(String[] s)
	{
		clinic(s.length > 2 ? number(s[2]) : -1);
		doctor(s.length > 3 ? number(s[3]) : -1);
		return new Obj().with("reasons", reasons).with("insurance", insurance);
	}

	private Object book()
	{
		Obj u = user(p("customerId"));
		Obj slot = slots.get(num("scheduleId"));
		String phone = req("phone");
		String name = req("name");
		if (slot == null)
		{
			throw new ApiError(NOT_FOUND);
		}
		checkFree(slot);
		checkSms("booking", phone, p("code"));
		Obj d = doctor(slot.l("doctorId"));
		Obj o = new Obj().with("id", nextId(orders)).with("customerId", u.l("id")).with("doctorId", d.l("id"))
				.with("clinicId", d.l("clinicId")).with("scheduleId", slot.l("id")).with("registerStatus", 1)
				.with("confirmResult", "").with("reason", p("reason")).with("insurance", p("insurance")).with("name", name)
				.with("phone", phone).with("registerAppointmentTime", slotTime(slot));
		o.put("registerNumber", registerNumber(o));
		orders.add(o);
		slot.put("registerStatus", 0);
		d.put("appointmentNum", d.l("appointmentNum") + 1);
		Obj c = clinic(d.l("clinicId"));
		c.put("appointmentNum", c.l("appointmentNum") + 1);
		appointmentMessage(o, "预约成功");
		return orderJson(o);
	}

	private Object updateOrder()
	{
		Obj o = order(p("registId"));
		Obj slot = slots.get(num("toScheduleId"));
		if (slot == null)
		{
			throw new ApiError(NOT_FOUND);
		}
		int status = status(o);
		if (status != 1 && status != 2)
		{
			throw new ApiError(ORDER_STATE);
		}
		if (slot.l("id") != o.l("scheduleId"))
		{
			checkFree(slot);
			Obj old = slots.get(o.l("scheduleId"));
			if (old != null)
			{
				old.put("registerStatus", 1);
			}
			slot.put("registerStatus", 0);
		}
		Obj d = doctor(slot.l("doctorId"));
		o.with("scheduleId", slot.l("id")).with("doctorId", d.l("id")).with("clinicId", d.l("clinicId"))
				.with("registerStatus", 1).with("confirmResult", "")
				.with("registerAppointmentTime", slotTime(slot));
		if (p("reason") != null)
		{
			o.put("reason", p("reason"));
		}
		if (p("insurance") != null)
		{
			o.put("insurance", p("insurance"));
		}
		appointmentMessage(o, "预约时间已更改");
		return null;
	}

	private Object cancelOrder()
	{
		Obj o = order(p("registId"));
		int status = status(o);
		if (status != 1 && status != 2)
		{
			throw new ApiError(ORDER_STATE);
		}
		o.put("registerStatus", 4);
		Obj slot = slots.get(o.l("scheduleId"));
		if (slot != null)
		{
			slot.put("registerStatus", 1);
		}
		orderMessage(o, "预约已取消", "您在" + clinic(o.l("clinicId")).s("institutionsName") + "的预约（"
				+ o.s("registerAppointmentTime").substring(0, 16) + "）已取消。");
		return null;
	}

	private Object deleteOrder(String id)
	{
		Obj o = order(id);
		int status = status(o);
		if (status != 4 && status != 5 && status != 6)
		{
			throw new ApiError(ORDER_STATE);
		}
		o.put("deleted", true);
		return true;
	}

	private Object orderList()
	{
		List<Obj> list = new ArrayList<Obj>();
		long customerId = num("customerId");
		for (Obj o : newestFirst(orders, "id"))
		{
			if (o.l("customerId") == customerId && !o.b("deleted"))
			{
				list.add(orderJson(o));
			}
		}
		return page(list, intParam("currentPage", 1), intParam("pageSize", 10));
	}

	private Obj orderJson(Obj o)
	{
		Obj d = doctor(o.l("doctorId"));
		return new Obj().with("id", o.l("id")).with("registerStatus", status(o)).with("confirmResult", o.s("confirmResult"))
				.with("insurance", o.s("insurance")).with("reason", o.s("reason"))
				.with("registerAppointmentTime", o.s("registerAppointmentTime")).with("registerNumber", o.s("registerNumber"))
				.with("institutions", clinicJson(clinic(o.l("clinicId")), null))
				.with("doctor", doctorBrief(d).with("bio", d.s("bio")).with("commentStar", star(doctorEvaluations(d.l("id")))))
				.with("customerApiVo", new Obj().with("name", o.s("name")).with("phone", o.s("phone")));
	}

	/** The status the app sees: a booked (1) or confirmed (2) order whose time has passed is expired (5). */
	private static int status(Obj o)
	{
		int status = (int) o.l("registerStatus");
		return (status == 1 || status == 2) && o.s("registerAppointmentTime").compareTo(now()) < 0 ? 5 : status;
	}

	private static void checkFree(Obj slot)
	{
		if (slot.l("closedStatus") != 1 || slot.l("registerStatus") != 1 || slotTime(slot).compareTo(now()) <= 0)
		{
			throw new ApiError(SLOT_TAKEN);
		}
	}

	private static String slotTime(Obj slot)
	{
		return slot.s("scheduleDate") + " " + slot.s("scheduleTime") + ":00";
	}

	private static String registerNumber(Obj o)
	{
		return "R" + o.s("registerAppointmentTime").substring(0, 10).replace("-", "") + String.format("%04d", o.l("id"));
	}

	/** A system message whose url carries the reminder data that the app's AlertActivity reads. */
	private void appointmentMessage(Obj o, String title)
	{
		Obj c = clinic(o.l("clinicId"));
		Obj d = doctor(o.l("doctorId"));
		String time = o.s("registerAppointmentTime").substring(0, 16);
		long seconds;
		try
		{
			seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
		}
		catch (java.text.ParseException e)
		{
			throw new IllegalStateException(e);
		}
		// The tip is read raw by AlertActivity: no '&', '=', '#' or spaces in it.
		String tip = time.substring(5, 7) + "月" + time.substring(8, 10) + "日" + time.substring(11) + "请到" + c.s("institutionsName")
				+ "找" + d.s("userName") + "医生就诊";
		orderMessage(o, title, "您已预约" + c.s("institutionsName") + d.s("userName") + "医生，就诊时间" + time + "，地址："
				+ c.s("practiceAddress") + "。").put("hash", "#registerTime=" + seconds + "&registerId=" + o.l("id") + "&tip=" + tip);
	}

	/** A system message (type 1) to the customer of this order. */
	private Obj orderMessage(Obj o, String title, String content)
	{
		Obj m = new Obj().with("id", nextId(messages)).with("customerId", o.l("customerId")).with("type", 1).with("title", title)
				.with("typeName", "预约提醒").with("createTime", now()).with("content", content);
		messages.add(m);
		return m;
	}

	private Object treatmentList()
	{
		long customerId = num("customerId");
		List<Obj> list = new ArrayList<Obj>();
		for (Obj t : newestFirst(treatments, "treatTime"))
		{
			if (t.l("customerId") == customerId && t.l("treatmentStatus") == num("treatmentStatus"))
			{
				Obj d = doctor(t.l("doctorId"));
				Obj c = clinic(d.l("clinicId"));
				list.add(new Obj().with("id", t.l("id")).with("treatTime", t.s("treatTime")).with("address", c.s("practiceAddress"))
						.with("latitude", c.d("latitude")).with("longitude", c.d("longitude")).with("doctor", doctorBrief(d)));
			}
		}
		return page(list, intParam("page", 1), intParam("pageSize", 10));
	}

	private Object treatmentDetail()
	{
		Obj t = byId(treatments, p("id"), NOT_FOUND);
		Obj d = doctor(t.l("doctorId"));
		Obj c = clinic(d.l("clinicId"));
		Obj cj = clinicJson(c, null);
		List<Obj> attachments = new ArrayList<Obj>();
		int i = 1;
		for (Object name : (List<?>) t.get("attachments"))
		{
			attachments.add(new Obj().with("name", name).with("url", host + "/img/attachment/" + t.l("id") + "_" + i++ + ".png"));
		}
		return new Obj().with("id", t.l("id")).with("institutionName", c.s("institutionsName")).with("treatTime", t.s("treatTime"))
				.with("address", c.s("practiceAddress")).with("latitude", c.d("latitude")).with("longitude", c.d("longitude"))
				.with("symptom", t.s("symptom")).with("therapeuticRegimen", t.s("therapeuticRegimen"))
				.with("cusConfirmStatus", t.l("cusConfirmStatus")).with("treatmentFee", t.d("treatmentFee"))
				.with("currencySymbol", t.s("currencySymbol")).with("serviceEmName", cj.get("serviceEmName"))
				.with("serviceEmNickName", cj.get("serviceEmNickName")).with("serviceEmHeadUrl", cj.get("serviceEmHeadUrl"))
				.with("commentStar", cj.get("commentStar")).with("doctor", doctorBrief(d)).with("attachments", attachments);
	}

	private Object addEvaluation()
	{
		Obj u = user(p("customerId"));
		Obj d = doctor(num("institutionsUserId"));
		Obj t = find(treatments, "id", p("treatmentId"));
		String content = req("content").trim();
		if (t == null || t.l("customerId") != u.l("id"))
		{
			throw new ApiError(NOT_FOUND);
		}
		long score = num("score");
		if (content.isEmpty() || score < 0 || score > 5)
		{
			throw new ApiError(BAD_PARAM);
		}
		String name = !u.s("nickName").isEmpty() ? u.s("nickName") : !u.s("name").isEmpty() ? u.s("name") : u.s("phone");
		Obj e = new Obj().with("id", nextId(evaluations)).with("doctorId", d.l("id")).with("customerId", u.l("id"))
				.with("treatmentId", t.l("id")).with("customerName", name).with("evaluationScore", score)
				.with("evaluationContent", content).with("createTime", now()).with("doctorAttitude", p("doctorAttitude"))
				.with("insEnv", p("insEnv")).with("confirmTreatFee", p("confirmTreatFee"));
		evaluations.add(e);
		t.put("cusConfirmStatus", 1);
		return null;
	}

	// ---------------------------------------------------------------- favourites, coupons

	private Object collect(String[] s)
	{
		long customerId = number(s[1]);
		String action = s[2];
		String type = p("type");
		if ("statistics".equals(action))
		{
			boolean clinic = !"DOCTOR".equals(type);
			List<Obj> groups = new ArrayList<Obj>();
			for (Obj g : clinic ? insTypes : departments)
			{
				int num = 0;
				for (Obj f : favourites)
				{
					if (f.l("customerId") == customerId && f.s("type").equals(clinic ? "CLINIC" : "DOCTOR")
							&& (clinic ? clinic(f.l("relation")).l("insType") : doctor(f.l("relation")).l("dept")) == g.l("id"))
					{
						num++;
					}
				}
				if (num > 0)
				{
					groups.add(new Obj().with("id", g.l("id")).with("name", g.s("name")).with("num", num));
				}
			}
			return groups;
		}
		if ("clinics".equals(action) || "doctors".equals(action))
		{
			long typeId = s.length > 3 ? number(s[3]) : -1;
			double[] ref = point("latitude", "longitude");
			List<Obj> list = new ArrayList<Obj>();
			for (Obj f : newestFirst(favourites, "createTime"))
			{
				if (f.l("customerId") != customerId)
				{
					continue;
				}
				if ("clinics".equals(action) && "CLINIC".equals(f.s("type")))
				{
					Obj c = clinic(f.l("relation"));
					if (typeId < 0 || c.l("insType") == typeId)
					{
						list.add(clinicJson(c, ref));
					}
				}
				else if ("doctors".equals(action) && "DOCTOR".equals(f.s("type")))
				{
					Obj d = doctor(f.l("relation"));
					if (typeId < 0 || d.l("dept") == typeId)
					{
						list.add(doctorJson(d, ref));
					}
				}
			}
			return list;
		}
		if (!"CLINIC".equals(type) && !"DOCTOR".equals(type))
		{
			throw new ApiError(BAD_PARAM);
		}
		long relation = num("relation");
		Obj found = null;
		for (Obj f : favourites)
		{
			if (f.l("customerId") == customerId && f.s("type").equals(type) && f.l("relation") == relation)
			{
				found = f;
			}
		}
		if ("isCollect".equals(action))
		{
			return found;
		}
		if ("add".equals(action))
		{
			user(s[1]);
			if ("CLINIC".equals(type))
			{
				clinic(relation);
			}
			else
			{
				doctor(relation);
			}
			if (found == null)
			{
				found = new Obj().with("id", nextId(favourites)).with("customerId", customerId).with("type", type)
						.with("relation", relation).with("createTime", now());
				favourites.add(found);
			}
			return found;
		}
		if ("cancel".equals(action))
		{
			if (found == null)
			{
				throw new ApiError(NOT_COLLECTED);
			}
			favourites.remove(found);
			return found;
		}
		throw new ApiError(NOT_FOUND);
	}

	private Object coupon(String[] s)
	{
		if ("share".equals(s[1]))
		{
			Obj c = clinic(number(s[2]));
			user(s.length > 3 ? s[3] : "");
			return new Obj().with("title", c.s("institutionsName") + "代金券")
					.with("content", "送你一张" + c.s("institutionsName") + "的代金券，在线预约看牙即可使用，快来领取吧！")
					.with("url", host + "/html/coupon/" + c.l("id"));
		}
		long customerId = number(s[1]);
		if ("count".equals(s[2]))
		{
			int unUsed = 0, used = 0, canceled = 0;
			for (Obj c : coupons)
			{
				if (c.l("customerId") == customerId)
				{
					String status = couponStatus(c);
					if ("STATUS_RECEIVE".equals(status))
					{
						unUsed++;
					}
					else if ("STATUS_USED".equals(status))
					{
						used++;
					}
					else
					{
						canceled++;
					}
				}
			}
			return new Obj().with("unUsed", unUsed).with("used", used).with("canceled", canceled);
		}
		if ("list".equals(s[2]) && s.length > 3)
		{
			List<Obj> list = new ArrayList<Obj>();
			for (Obj c : newestFirst(coupons, "id"))
			{
				if (c.l("customerId") == customerId && couponStatus(c).equals(s[3]))
				{
					list.add(couponJson(c));
				}
			}
			return page(list, 1, Math.max(list.size(), 1));
		}
		if ("exchange".equals(s[2]))
		{
			Obj u = user(s[1]);
			Obj code = null;
			for (Obj o : couponCodes)
			{
				if (o.s("code").equalsIgnoreCase(req("code").trim()))
				{
					code = o;
				}
			}
			if (code == null)
			{
				throw new ApiError(COUPON_CODE_INVALID, "兑换码无效");
			}
			if (code.b("used"))
			{
				throw new ApiError(COUPON_CODE_INVALID, "兑换码已被使用");
			}
			code.put("used", true);
			long now = System.currentTimeMillis();
			Obj c = new Obj().with("id", nextId(coupons)).with("customerId", u.l("id")).with("clinicId", code.l("clinicId"))
					.with("money", code.l("money")).with("validityStartTime", now)
					.with("validityEndTime", now + code.l("days") * DAY_MS).with("status", "STATUS_RECEIVE");
			coupons.add(c);
			return null;
		}
		throw new ApiError(NOT_FOUND);
	}

	private static String couponStatus(Obj c)
	{
		return "STATUS_RECEIVE".equals(c.s("status")) && c.l("validityEndTime") < System.currentTimeMillis() ? "STATUS_CANCELED" : c.s("status");
	}

	private Obj couponJson(Obj c)
	{
		Obj clinic = clinic(c.l("clinicId"));
		return new Obj().with("id", c.l("id")).with("clinicId", c.l("clinicId")).with("clinicName", clinic.s("institutionsName"))
				.with("clinicLogo", host + "/img/clinic/" + c.l("clinicId") + "_1.png").with("money", c.l("money"))
				.with("validityStartTime", c.l("validityStartTime")).with("validityEndTime", c.l("validityEndTime"))
				.with("status", couponStatus(c));
	}

	// ---------------------------------------------------------------- messages, news, IM, adverts

	private Object messageList()
	{
		long customerId = num("customerId");
		long type = num("type");
		String queryDate = queryDate();
		List<Obj> list = new ArrayList<Obj>();
		for (Obj m : newestFirst(messages, "createTime"))
		{
			if ((m.l("customerId") == 0 || m.l("customerId") == customerId) && m.l("type") == type
					&& m.s("createTime").compareTo(queryDate) <= 0)
			{
				boolean read = m.get("readBy") != null && ((List<?>) m.get("readBy")).contains(customerId);
				list.add(new Obj().with("id", m.l("id")).with("title", m.s("title")).with("createTime", m.s("createTime"))
						.with("typeName", m.s("typeName")).with("icon", host + "/img/message/" + type + ".png")
						.with("url", host + "/html/message/" + m.l("id") + "?c=" + customerId + m.s("hash"))
						.with("viewStatus", read ? 1 : 0));
			}
		}
		return page(list, intParam("page", 1), intParam("pageSize", 10)).with("queryDate", queryDate);
	}

	private Object newsList()
	{
		String queryDate = queryDate();
		List<Obj> list = new ArrayList<Obj>();
		for (Obj n : newestFirst(news, "createTime"))
		{
			if (n.s("type").equals(p("type")) && n.s("createTime").compareTo(queryDate) <= 0)
			{
				list.add(new Obj().with("id", n.l("id")).with("title", n.s("title")).with("desc", n.s("desc"))
						.with("cover", host + "/img/news/" + n.l("id") + ".png").with("url", host + "/html/news/" + n.l("id")));
			}
		}
		return page(list, intParam("pageNum", 1), intParam("pageSize", 5)).with("queryDate", queryDate);
	}

	private Object imUsers()
	{
		Obj out = new Obj();
		for (String name : p("serviceEmNames").split(","))
		{
			Obj c = find(clinics, "serviceEmName", name.trim());
			if (c != null && !name.trim().isEmpty())
			{
				Obj cj = clinicJson(c, null);
				out.put(name.trim(), new Obj().with("nickName", c.s("serviceEmNickName")).with("emHeadUrl", cj.get("serviceEmHeadUrl"))
						.with("institutionsApiVo", new Obj().with("id", c.l("id")).with("institutionsName", c.s("institutionsName"))
								.with("commentStar", cj.get("commentStar"))));
			}
		}
		return out;
	}

	private Object advertList()
	{
		List<Obj> list = new ArrayList<Obj>();
		for (Obj a : newestFirst(adverts, "id"))
		{
			list.add(new Obj().with("id", a.l("id")).with("title", a.s("title")).with("cover", host + "/img/advert/" + a.l("id") + ".png"));
		}
		return list;
	}

	// ---------------------------------------------------------------- web pages and images

	private String page(String name)
	{
		String[] s = name.split("/");
		String id = s.length > 1 ? s[1] : "";
		switch (s[0])
		{
			case "agreement.html":
				return page("", "用户协议", "欢迎使用本应用。注册即表示您同意：提供真实的手机号码；妥善保管账号和密码；"
						+ "预约后如不能按时就诊请提前取消；平台对您的个人信息保密，仅用于预约和就诊服务。");
			case "integral_rule.html":
				return page("", "积分规则", "每日签到得" + CHECK_IN_POINTS + "积分，每天一次；分享到朋友圈得" + SHARE_POINTS + "积分；"
						+ "好友填写您的邀请码，您得" + INVITE_POINTS + "积分。<br/>积分兑换话费：500积分兑5元，1000积分兑10元，5000积分兑50元。");
			case "disclaimer.html":
				return page("", "免责声明", "本平台仅提供诊所信息展示和预约服务，诊疗服务由各诊所提供；"
						+ "诊所及医生信息由诊所提供，实际情况以到店为准。");
			case "download.html":
				return page("", "下载应用", "找诊所、约医生，一个应用就够了。");
			case "advert":
				Obj a = find(adverts, "id", id);
				return a == null ? null : page("", a.s("title"), esc(a.s("content")));
			case "news":
				Obj n = find(news, "id", id);
				return n == null ? null : page(n.s("createTime"), n.s("title"), esc(n.s("content")));
			case "coupon":
				Obj c = find(clinics, "id", id);
				return c == null ? null : page("", c.s("institutionsName") + "代金券", "您的好友送您一张" + esc(c.s("institutionsName"))
						+ "代金券。下载应用，在线预约即可使用。");
			case "message":
				Obj m = find(messages, "id", id);
				if (m == null)
				{
					return null;
				}
				if (p("c") != null)
				{
					if (m.get("readBy") == null)
					{
						m.put("readBy", new ArrayList<Object>());
					}
					@SuppressWarnings("unchecked")
					List<Object> readBy = (List<Object>) m.get("readBy");
					readBy.add(number(p("c")));
				}
				return page(m.s("createTime"), m.s("title"), esc(m.s("content")));
			default:
				return null;
		}
	}

	private static String page(String time, String title, String body)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + (time.isEmpty() ? "" : "<p>" + esc(time) + "</p>")
				+ "<p>" + body + "</p></body></html>";
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A small generated PNG for any image URL that the server names. */
	private static byte[] png(String path) throws IOException
	{
		int w = path.startsWith("/img/advert/") ? 640 : path.startsWith("/img/clinic/") ? 320 : 160;
		int h = path.startsWith("/img/advert/") ? 280 : path.startsWith("/img/clinic/") ? 240 : 160;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(color.brighter());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private String p(String key)
	{
		return params.get(key);
	}

	private String req(String key)
	{
		String v = params.get(key);
		if (v == null || v.isEmpty())
		{
			throw new ApiError(BAD_PARAM);
		}
		return v;
	}

	private long num(String key)
	{
		return number(req(key));
	}

	private int intParam(String key, int def)
	{
		String v = params.get(key);
		return v == null || v.trim().isEmpty() ? def : Math.max(1, (int) number(v));
	}

	private static long number(String v)
	{
		try
		{
			return Long.parseLong(v.trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	private double[] point(String lat, String lng)
	{
		try
		{
			double[] pt = {Double.parseDouble(p(lat)), Double.parseDouble(p(lng))};
			return pt[0] == 0 && pt[1] == 0 ? null : pt;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/** Kilometres from the reference point, 2 decimals; 0 without a reference point. */
	private static double distance(double[] ref, Obj c)
	{
		if (ref == null)
		{
			return 0;
		}
		double dLat = Math.toRadians(c.d("latitude") - ref[0]), dLng = Math.toRadians(c.d("longitude") - ref[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(ref[0])) * Math.cos(Math.toRadians(c.d("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
	}

	private Obj user(String id)
	{
		return byId(users, id, NOT_LOGIN);
	}

	private Obj clinic(long id)
	{
		return byId(clinics, String.valueOf(id), NOT_FOUND);
	}

	private Obj doctor(long id)
	{
		return byId(doctors, String.valueOf(id), NOT_FOUND);
	}

	private Obj order(String id)
	{
		return byId(orders, id, NOT_FOUND);
	}

	/** The row with this id; none, or a deleted one, answers the error code. */
	private static Obj byId(List<Obj> list, String id, int error)
	{
		Obj o = find(list, "id", id);
		if (o == null || o.b("deleted"))
		{
			throw new ApiError(error);
		}
		return o;
	}

	private static Obj find(List<Obj> list, String key, String value)
	{
		if (value == null)
		{
			return null;
		}
		for (Obj o : list)
		{
			if (o.s(key).equals(value.trim()))
			{
				return o;
			}
		}
		return null;
	}

	private static long nextId(List<Obj> list)
	{
		long max = 0;
		for (Obj o : list)
		{
			max = Math.max(max, o.l("id"));
		}
		return max + 1;
	}

	private static List<Obj> newestFirst(List<Obj> list, final String key)
	{
		List<Obj> sorted = new ArrayList<Obj>(list);
		Collections.sort(sorted, new Comparator<Obj>()
		{
			public int compare(Obj a, Obj b)
			{
				int c = "id".equals(key) ? Long.compare(b.l(key), a.l(key)) : b.s(key).compareTo(a.s(key));
				return c != 0 ? c : Long.compare(b.l("id"), a.l("id"));
			}
		});
		return sorted;
	}

	private static Obj page(List<Obj> all, int page, int size)
	{
		int from = Math.min((page - 1) * size, all.size());
		return new Obj().with("pageList", new ArrayList<Obj>(all.subList(from, Math.min(from + size, all.size()))))
				.with("totalPage", (all.size() + size - 1) / size).with("totalCount", all.size());
	}

	/** The snapshot time a list pages under: the one the app sends back, else now. */
	private String queryDate()
	{
		return p("queryDate") == null || p("queryDate").isEmpty() ? now() : p("queryDate");
	}

	private String url(String path)
	{
		return path.startsWith("/") ? host + path : path;
	}

	/** The date (yyyy-MM-dd) this many days after the start day (counted from 2 h past midnight: DST-proof). */
	private String date(long day)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(startDay + day * DAY_MS + 2 * 60 * 60 * 1000));
	}

	/** The time of a seed row: its "day" offset and "time" (HH:mm). */
	private String seedTime(Obj o)
	{
		return date(o.l("day")) + " " + o.s("time") + ":00";
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today()
	{
		return now().substring(0, 10);
	}

	static class ApiError extends RuntimeException
	{
		final int code;

		ApiError(int code)
		{
			this(code, MESSAGES.get(code));
		}

		ApiError(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	/** A JSON object (insertion-ordered) with typed getters. */
	static class Obj extends LinkedHashMap<String, Object>
	{
		Obj with(String key, Object value)
		{
			put(key, value);
			return this;
		}

		String s(String key)
		{
			Object v = get(key);
			return v == null ? "" : v.toString();
		}

		long l(String key)
		{
			Object v = get(key);
			return v instanceof Number ? ((Number) v).longValue() : v == null || "".equals(v) ? 0 : number(v.toString());
		}

		double d(String key)
		{
			Object v = get(key);
			return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
		}

		boolean b(String key)
		{
			return Boolean.TRUE.equals(get(key));
		}

		@SuppressWarnings("unchecked")
		List<Obj> list(String key)
		{
			List<Obj> list = (List<Obj>) get(key);
			return list == null ? new ArrayList<Obj>() : list;
		}
	}

	/** A small JSON reader and writer (objects as Obj, arrays as ArrayList, numbers as Long or Double). */
	static class Json
	{
		private final String s;
		private int i;

		private Json(String s)
		{
			this.s = s;
		}

		static Object parse(String text)
		{
			Json json = new Json(text);
			Object v = json.value();
			json.space();
			if (json.i != text.length())
			{
				throw new IllegalArgumentException("JSON: trailing text at " + json.i);
			}
			return v;
		}

		private void space()
		{
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			{
				i++;
			}
		}

		private Object value()
		{
			space();
			char c = s.charAt(i);
			if (c == '{')
			{
				Obj o = new Obj();
				i++;
				space();
				if (s.charAt(i) == '}')
				{
					i++;
					return o;
				}
				while (true)
				{
					String key = (String) value();
					space();
					expect(':');
					o.put(key, value());
					space();
					// Whatever character follows a member, other than '}', is consumed as its
					// separator without a check that it is a comma, so some input that the JSON
					// grammar rejects is read here.
					if (s.charAt(i++) == '}')
					{
						return o;
					}
				}
			}
			if (c == '[')
			{
				List<Object> list = new ArrayList<Object>();
				i++;
				space();
				if (s.charAt(i) == ']')
				{
					i++;
					return list;
				}
				while (true)
				{
					list.add(value());
					space();
					// As for objects, any character but ']' after an element counts as the comma
					// between elements.
					if (s.charAt(i++) == ']')
					{
						return list;
					}
				}
			}
			if (c == '"')
			{
				StringBuilder sb = new StringBuilder();
				i++;
				// Raw control characters inside a string are kept as they are, though JSON
				// requires them to be escaped.
				for (char ch; (ch = s.charAt(i++)) != '"'; )
				{
					if (ch == '\\')
					{
						ch = s.charAt(i++);
						if (ch == 'u')
						{
							ch = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						}
						else
						{
							ch = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
						}
					}
					sb.append(ch);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0)
			{
				i++;
			}
			String word = s.substring(start, i);
			if ("true".equals(word) || "false".equals(word))
			{
				return Boolean.valueOf(word);
			}
			if ("null".equals(word))
			{
				return null;
			}
			// Long.valueOf and Double.valueOf accept words that JSON forbids, such as 01 (read as
			// the Long 1), +1, NaN or 1f. An integer beyond the long range throws
			// NumberFormatException, though JSON allows it.
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		private void expect(char c)
		{
			if (s.charAt(i++) != c)
			{
				throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
			}
		}

		static String write(Object v)
		{
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v)
		{
			if (v instanceof Map)
			{
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				{
					sb.append(sep);
					write(sb, e.getKey().toString());
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			}
			else if (v instanceof List)
			{
				sb.append('[');
				String sep = "";
				for (Object o : (List<?>) v)
				{
					sb.append(sep);
					write(sb, o);
					sep = ",";
				}
				sb.append(']');
			}
			else if (v instanceof String)
			{
				sb.append('"');
				for (char c : ((String) v).toCharArray())
				{
					// Non-ASCII is escaped, so the app reads the same text whatever charset it decodes with.
					if (c == '"' || c == '\\')
					{
						sb.append('\\').append(c);
					}
					else if (c < 0x20 || c > 0x7e)
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
				}
				sb.append('"');
			}
			else
			{
				// Numbers, booleans and null are written through toString, so a Double NaN or
				// Infinity comes out as a bare NaN or Infinity, which JSON has no form for.
				sb.append(v);
			}
		}
	}
}
