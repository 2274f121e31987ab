/*
 * Models the login reply as Gson maps it. Field names must match the JSON keys exactly, which is
 * why the nested class keeps snake_case names. There are no setters because Gson writes the
 * private fields directly. A key missing from the reply leaves a String field null and an int
 * field 0.
 */
package com.alvaza.platform.sdk.dialog;

import java.util.List;

/**
 * The server's login answer, parsed by Gson: {"code":0,"msg":{...user...}}.
 */
public class LoginBean {

    /**
     * Because code is an int, a reply with no "code" key also reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int code;
    private MsgBean msg;

    public int getCode() {
        return code;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String open_id;
        private String login_key;
        private String token;
        /**
         * Kept as a String, so Gson accepts the timestamp whether the server sends it quoted or as
         * a bare number.
         */
        private String timestamp;
        private int login_count;
        private String username;
        private String nickname;
        /**
         * is_guest arrives as a number rather than a boolean, and reads as 0 when absent.
         */
        private int is_guest;
        private String notify_url;
        private String pay_channel_id;
        private String share_str;
        private String share_pic;
        /**
         * No element type is given, so Gson fills this list with its default shapes: maps for
         * objects, Double for numbers, and strings.
         */
        private List<Object> kefu_info;

        public String getOpen_id() {
            return open_id;
        }

        public String getLogin_key() {
            return login_key;
        }

        public String getToken() {
            return token;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public int getLogin_count() {
            return login_count;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public int getIs_guest() {
            return is_guest;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getPay_channel_id() {
            return pay_channel_id;
        }

        public String getShare_str() {
            return share_str;
        }

        public String getShare_pic() {
            return share_pic;
        }

        public List<Object> getKefu_info() {
            return kefu_info;
        }
    }
}
