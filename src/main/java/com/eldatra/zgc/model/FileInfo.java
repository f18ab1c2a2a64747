package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pers.ksy.common.android.model.Result;

/**
 * 上传文件信息
 */
public class FileInfo {

    /**
     * Token for parsing a Result that wraps the list of uploaded files.
     */
    public static final TypeToken<Result<List<FileInfo>>> RESULT_LIST_TYPE_TOKEN = new TypeToken<Result<List<FileInfo>>>(){};

    /**
     * 存储路径，表单提交时使用
     */
    private String url;

    /**
     * 完整地址，显示图片时使用
     */
    private String fullUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }
}
