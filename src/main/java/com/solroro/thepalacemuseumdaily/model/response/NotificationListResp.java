package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.model.bean.Notification;

import java.util.ArrayList;

/**
 * 获取最新通知
 */
public class NotificationListResp extends ArrayList<Notification> {
}
