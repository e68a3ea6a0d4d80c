/*
 * Holds a user's profile: identity, logo, profile text, messaging login, session id, invite link,
 * counters and the list of bound accounts. User implements Serializable and so does AuthEntity, so
 * a whole User, auth list included, can be written with Java serialization, for example as a
 * Serializable extra. Only name, logo, remarks, session id, living count and follow count have
 * setters, so those are the fields the client can change after loading.
 */
package com.valvivio.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class User implements Serializable {

    private String name;
    private String nickname;
    private String logourl;
    private String gender;
    private String location;
    private String signature;
    private String birthday;
    private String remarks;
    private String imuser;
    /**
     * imuser and impwd are the login for the messaging service and are read-only here.
     */
    private String impwd;
    private String sessionid;
    private String invite_url;
    private int vip;
    private int followed;
    private int living_count;
    private int fans_count;
    private int follow_count;
    private int learn_count;
    /**
     * Serialization of the whole User also needs the runtime class of this list to be
     * serializable, and the declared List type does not guarantee that.
     */
    private List<AuthEntity> auth;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getSignature() {
        return signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getImuser() {
        return imuser;
    }

    public String getImpwd() {
        return impwd;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public int getVip() {
        return vip;
    }

    public int getFollowed() {
        return followed;
    }

    public int getLiving_count() {
        return living_count;
    }

    public void setLiving_count(int living_count) {
        this.living_count = living_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getLearn_count() {
        return learn_count;
    }

    public List<AuthEntity> getAuth() {
        return auth;
    }

    /**
     * 绑定的账号: type is phone, qq, weixin or sina; token is the phone number or the open id.
     */
    public static class AuthEntity implements Serializable {
        private String type;
        private String token;
        /**
         * expire_time is kept as text, and this class never parses it.
         */
        private String expire_time;

        public String getType() {
            return type;
        }

        public String getToken() {
            return token;
        }

        public String getExpire_time() {
            return expire_time;
        }
    }
}
