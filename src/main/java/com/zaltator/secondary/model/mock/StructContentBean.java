package com.zaltator.secondary.model.mock;

/**
 * content.json of a content package. The app reads the file as text (PaperUtils
 * readConntentJsonStr); none of its fields is read through this bean.
 */
public class StructContentBean {
}
