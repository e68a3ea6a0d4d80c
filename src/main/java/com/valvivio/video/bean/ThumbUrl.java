/*
 * Wraps one result made of reterr and retval strings plus a nested RetinfoEntity that holds a
 * single url string. All three stay null until their setters run.
 */
package com.valvivio.video.bean;

public class ThumbUrl {

    private String reterr;
    private RetinfoEntity retinfo;
    private String retval;

    public void setReterr(String reterr) {
        this.reterr = reterr;
    }

    public void setRetinfo(RetinfoEntity retinfo) {
        this.retinfo = retinfo;
    }

    public void setRetval(String retval) {
        this.retval = retval;
    }

    public String getReterr() {
        return reterr;
    }

    /**
     * Returns null until setRetinfo is called, so reading getRetinfo().getUrl() needs a null
     * check.
     */
    public RetinfoEntity getRetinfo() {
        return retinfo;
    }

    public String getRetval() {
        return retval;
    }

    /**
     * A non-static inner class, so building one with new needs an enclosing ThumbUrl, as in
     * thumbUrl.new RetinfoEntity().
     */
    public class RetinfoEntity {
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
