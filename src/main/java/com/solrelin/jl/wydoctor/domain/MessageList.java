/*
 * Holds a list of chat messages. A Message is either filled from the parsed data or built by one
 * of two constructors, and each constructor fills a different subset of fields.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class MessageList {
    private static final String TAG = MessageList.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;
    public List<Message> data;

    public static class Message {

        public int sessionState;
        /**
         * Both constructors leave it at -1: field initialisers run before the constructor body,
         * and neither constructor assigns it.
         */
        public int recordTime = -1;
        public String msgId;
        public int msgToType;
        public String msgTo;
        public String msgToName;
        public int msgFromType;
        public int msgStatus;
        public int msgType;
        public String sessionId;
        public String msgFrom;
        public String msgFromName;
        public String msgTime;
        /**
         * Only the second constructor sets time and only the first sets msgTime, so a message
         * built either way holds just one of the two.
         */
        public long time;


        public int msgLength;
        public String msg;

        public String msgFromHeader;
        public String msgFromHeaderSmall;
        public String msgToHeader;
        public String msgToHeaderSmall;

        /**
         * Sets session, sender, text, text timestamp and length; time stays 0 and recordTime -1.
         */
        public Message(String sessionId, int msgType, String msgFrom, String msgFromName, String msg, String msgTime,
                int msgLength) {
            this.msgFrom = msgFrom;
            this.msg = msg;
            this.msgLength = msgLength;
            this.msgFromName = msgFromName;
            this.msgType = msgType;
            this.sessionId = sessionId;
            this.msgTime = msgTime;
        }

        /**
         * Stamps the message with a numeric time; sessionId, msgTime and msgLength keep their
         * defaults (null, null, 0).
         */
        public Message(String msgFrom, String msgFromName, long addTime, int msgType, String msg) {
            this.msgFrom = msgFrom;
            this.msgFromName = msgFromName;
            this.msgType = msgType;
            time = addTime;
            this.msg = msg;
        }


        /**
         * Prints the main fields; sessionState, recordTime, the msgTo fields and the header fields
         * are left out.
         */
        @Override
        public String toString() {
            return "Message{" +
                    "msg='" + msg + '\'' +
                    ", msgLength=" + msgLength +
                    ", time=" + time +
                    ", msgFrom='" + msgFrom + '\'' +
                    ", msgFromName='" + msgFromName + '\'' +
                    ", msgFromType=" + msgFromType +
                    ", msgId='" + msgId + '\'' +
                    ", msgStatus=" + msgStatus +
                    ", msgTime='" + msgTime + '\'' +
                    ", msgType=" + msgType +
                    ", sessionId='" + sessionId + '\'' +
                    '}';
        }
    }

}
