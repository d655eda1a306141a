/*
 * Holds the fields of an update response on top of BaseRespone, with a plain getter and setter for
 * each: numeric version, version name, text, force and link.
 */
package com.zaltator.secondary.request.update;

import com.zaltator.secondary.model.BaseRespone;

public class UpdateRes extends BaseRespone {

    /**
     * This is an int here, while the request class sends client_version as a String.
     */
    private int client_version;
    private String client_verions_name;
    private String text;
    /**
     * Stored and returned unchanged; this class checks no range or meaning for the value.
     */
    private int force;
    private String link;


    public int getClient_version() {
        return client_version;
    }

    public String getClient_verions_name() {
        return client_verions_name;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public void setClient_version(int client_version) {
        this.client_version = client_version;
    }

    public void setClient_verions_name(String client_verions_name) {
        this.client_verions_name = client_verions_name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getForce() {
        return force;
    }
}
