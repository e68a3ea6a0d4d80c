// Stand-in for the easemob chat SDK (com.easemob.chat.EMMessage): one chat message.
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;
    private MessageBody mBody;
    private String mFrom;
    String mTo;

    private EMMessage(Direct direct) {
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(Direct.SEND);
    }

    public void addBody(MessageBody body) {
        mBody = body;
    }

    public MessageBody getBody() {
        return mBody;
    }

    /** Sets the receiving user. */
    public void setReceipt(String to) {
        mTo = to;
    }

    public String getFrom() {
        return mFrom;
    }

    /** The recipient's copy of a sent message. */
    EMMessage received(String from) {
        EMMessage copy = new EMMessage(Direct.RECEIVE);
        copy.mBody = mBody;
        copy.mFrom = from;
        copy.mTo = mTo;
        return copy;
    }
}
