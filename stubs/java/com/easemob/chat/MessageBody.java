// Stand-in for the EaseMob SDK's MessageBody.
package com.easemob.chat;

public abstract class MessageBody
{
}
