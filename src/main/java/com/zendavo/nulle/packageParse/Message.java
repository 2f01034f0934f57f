package com.zendavo.nulle.packageParse;

/** One frame waiting in MessageQueue to be written to the link at url ("host:port"). */
public class Message {
    private final String url;
    private final byte[] data;

    public Message(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }
}
