/*
 * Holds one stored outlook: its region, when it was issued and downloaded, and lists of titles and
 * text. MyObjectBox declares an OutlookData entity with the same six property names, with id as
 * the store id.
 */
package com.zaldalix.weatherforecastuk.model;

import java.util.List;

import org.threeten.bp.Instant;

public class OutlookData {
    private long id;

    private Instant issuedAt, downloadedAt;

    private String region;

    private List<String> outlookTitles;

    private List<String> outlookText;

    public Instant getDownloadedAt() {
        return downloadedAt;
    }

    public long getId() {
        return id;
    }

    public Instant getIssuedAt() {
        return issuedAt;
    }

    public List<String> getOutlookText() {
        return outlookText;
    }

    public List<String> getOutlookTitles() {
        return outlookTitles;
    }

    public String getRegion() {
        return region;
    }

    public void setDownloadedAt(Instant downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIssuedAt(Instant issuedAt) {
        this.issuedAt = issuedAt;
    }

    /**
     * The setters keep the list passed in rather than a copy, and the getters return that same
     * list, so later changes made by either side show up here.
     */
    public void setOutlookText(List<String> outlookText) {
        this.outlookText = outlookText;
    }

    public void setOutlookTitles(List<String> outlookTitles) {
        this.outlookTitles = outlookTitles;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
