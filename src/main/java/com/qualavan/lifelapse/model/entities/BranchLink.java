/*
 * Mutable holder for thirteen link and click attributes, all set at once by the constructor, each
 * with its own getter and setter. Every field has a reference type, the timestamp and the flags
 * included, so any of them can be null, and unboxing a null flag or timestamp into a primitive
 * throws NullPointerException. No method here checks, converts or validates a value.
 */
package com.qualavan.lifelapse.model.entities;

public class BranchLink {

    private String marketing_title;
    private String creation_source;
    private String referrer;
    /**
     * Boxed Long, so it is null when no timestamp was supplied; this class sets no unit for it.
     */
    private Long click_timestamp;
    private String feature;
    /**
     * The Boolean flags have three values: true, false, or null when the value was not supplied.
     */
    private Boolean match_guaranteed;
    private String TestLink;
    private Boolean marketing;
    private Boolean clicked_branch_link;
    private Boolean one_time_use;
    /**
     * The identifier is a String, not a number, and nothing here keeps it unique.
     */
    private String id;
    private Boolean is_first_session;
    private String referring_link;

    /**
     * Arguments are assigned in the same order as the fields are declared. Several String and
     * Boolean parameters sit next to each other, so swapped arguments still compile, and callers
     * must match this order exactly.
     */
    public BranchLink(String marketing_title, String creation_source, String referrer,
                      Long click_timestamp, String feature, Boolean match_guaranteed,
                      String TestLink, Boolean marketing, Boolean clicked_branch_link,
                      Boolean one_time_use, String id, Boolean is_first_session,
                      String referring_link) {
        this.marketing_title = marketing_title;
        this.creation_source = creation_source;
        this.referrer = referrer;
        this.click_timestamp = click_timestamp;
        this.feature = feature;
        this.match_guaranteed = match_guaranteed;
        this.TestLink = TestLink;
        this.marketing = marketing;
        this.clicked_branch_link = clicked_branch_link;
        this.one_time_use = one_time_use;
        this.id = id;
        this.is_first_session = is_first_session;
        this.referring_link = referring_link;
    }

    public String getMarketing_title() {
        return marketing_title;
    }

    public void setMarketing_title(String marketing_title) {
        this.marketing_title = marketing_title;
    }

    public String getCreation_source() {
        return creation_source;
    }

    public void setCreation_source(String creation_source) {
        this.creation_source = creation_source;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Long getClick_timestamp() {
        return click_timestamp;
    }

    public void setClick_timestamp(Long click_timestamp) {
        this.click_timestamp = click_timestamp;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public Boolean getMatch_guaranteed() {
        return match_guaranteed;
    }

    public void setMatch_guaranteed(Boolean match_guaranteed) {
        this.match_guaranteed = match_guaranteed;
    }

    public String getTestLink() {
        return TestLink;
    }

    /**
     * The field TestLink starts with a capital letter, so it is assigned without this; the
     * parameter testLink differs from it only in case.
     */
    public void setTestLink(String testLink) {
        TestLink = testLink;
    }

    public Boolean getMarketing() {
        return marketing;
    }

    public void setMarketing(Boolean marketing) {
        this.marketing = marketing;
    }

    public Boolean getClicked_branch_link() {
        return clicked_branch_link;
    }

    public void setClicked_branch_link(Boolean clicked_branch_link) {
        this.clicked_branch_link = clicked_branch_link;
    }

    public Boolean getOne_time_use() {
        return one_time_use;
    }

    public void setOne_time_use(Boolean one_time_use) {
        this.one_time_use = one_time_use;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the boxed flag as stored; testing a null result in an if statement throws
     * NullPointerException.
     */
    public Boolean getIs_first_session() {
        return is_first_session;
    }

    public void setIs_first_session(Boolean is_first_session) {
        this.is_first_session = is_first_session;
    }

    public String getReferring_link() {
        return referring_link;
    }

    public void setReferring_link(String referring_link) {
        this.referring_link = referring_link;
    }
}
