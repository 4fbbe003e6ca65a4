// Stand-in for the Easemob chat SDK (no registry serves it): the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
