// Stand-in for the Baidu location SDK's LocationClient: delivers the configured position on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable()
	{
		@Override
		public void run()
		{
			if (!started)
			{
				return;
			}
			BDLocation location = BDLocation.fromSettings(option.needAddress);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			{
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0)
			{
				handler.postDelayed(this, option.scanSpan);
			}
			else
			{
				started = false;
			}
		}
	};

	public LocationClient(Context context)
	{
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener)
	{
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	/** The first location arrives on the main looper after this call, then one every scanSpan ms until stop(). */
	public void start()
	{
		if (!started)
		{
			started = true;
			handler.post(deliver);
		}
	}

	public void stop()
	{
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted()
	{
		return started;
	}
}
