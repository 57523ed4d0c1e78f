/*
 * Carries the text to show when the server reports a failure, stored as the exception message.
 */
package com.quaterel.cliniconcloud.custom;

/**
 * 服务端返回失败状态时的异常，getCode() 为要显示的错误文字
 */
public class ServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServerException(String code)
	{
		super(code);
	}

	/**
	 * Returns the message passed to the constructor, which holds the text to display rather than a
	 * numeric code.
	 */
	public String getCode()
	{
		return getMessage();
	}
}
