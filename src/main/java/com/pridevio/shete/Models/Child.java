package com.pridevio.shete.Models;

/**
 * One homework ("1") or assignment ("2") entry of a date group. For an assignment, file_uri is the
 * first attachment's address and file_type the comma-separated attachment names.
 */
public class Child {
    private String subject_name;
    private String syllabus;
    private String type;
    private String file_uri;
    private String file_type;

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile_uri() {
        return file_uri;
    }

    public void setFile_uri(String file_uri) {
        this.file_uri = file_uri;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }
}
