// Stand-in for the easemob chat SDK (com.easemob.chat.MessageBody): the content of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
