/*
 * One broadcast of a project to a reader, with its read status and read time. Pages of broadcasts
 * are parsed through RESULT_PAGE_TYPE_TOKEN. Equality and serialization come from BaseEntity.
 */
package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import java.util.Date;

import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

/**
 * 工程广播
 */
public class ProjectBroadcast extends BaseEntity {

    /**
     * Token for parsing a Result that wraps a Page of broadcasts.
     */
    public static final TypeToken<Result<Page<ProjectBroadcast>>> RESULT_PAGE_TYPE_TOKEN = new TypeToken<Result<Page<ProjectBroadcast>>>() {};

    /**
     * 广播状态
     */
    public enum Status {

        /**
         * 未读
         */
        UNREAD("未读"),

        /**
         * 已读
         */
        HISTORY("已读"),
        /**
         * The lone semicolon closes the constant list so the label field and constructor can
         * follow.
         */
        ;

        private String name;

        /**
         * Each constant stores its display label; enum constructors are implicitly private, so no
         * other labels can be made.
         */
        Status(String name) {
            this.name = name;
        }

        /**
         * Returns the label given to the constant, as CheckStatus does.
         */
        @Override
        public String toString() {
            // String concatenation and setText(status.toString()) show this label, while name()
            // still returns the constant's identifier, such as UNREAD.
            return name;
        }
    }

    /**
     * 状态
     */
    private Status status;

    /**
     * 工程
     */
    private Project project;

    /**
     * 阅读者
     */
    private User reader;

    /**
     * 阅读时间
     */
    private Date readTime;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * A nested Project, so a broadcast reply carries the whole project, with its own requirements
     * list, rather than just an id.
     */
    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public User getReader() {
        return reader;
    }

    public void setReader(User reader) {
        this.reader = reader;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }
}
