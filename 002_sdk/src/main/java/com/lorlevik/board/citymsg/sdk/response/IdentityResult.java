/*
 * Bean for an identity check: the certify id it belongs to and whether it passed. Passed stays
 * false until it is set.
 */
package com.lorlevik.board.citymsg.sdk.response;

/**
 * 用户身份认证结果
 */
public class IdentityResult {
    private String certifyId;
    private boolean passed;

    public String getCertifyId() {
        return certifyId;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
