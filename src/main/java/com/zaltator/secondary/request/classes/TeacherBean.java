/*
 * Holds a teacher's name, cover and school; it offers only getters, and nothing in the class
 * assigns these fields.
 */
package com.zaltator.secondary.request.classes;

import java.io.Serializable;

public class TeacherBean implements Serializable {
    private String name;
    private String cover;
    private String school;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getSchool() {
        return school;
    }
}
