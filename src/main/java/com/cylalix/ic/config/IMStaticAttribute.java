/*
 * Groups the string constants for the chat feature: content type tags, Intent extra keys and
 * values, and broadcast action names. Matching is by exact string, so a sender and its receiver
 * must use the same constant for a key or an action to match.
 */
package com.cylalix.ic.config;

public class IMStaticAttribute {

    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_IMAGE = "pic";

    public static final String CHAT_VIEW_KEY = "chat_view";
    public static final String START_MAIN_ACTIVITY_FROM_KEY = "start_main_activity_from";
    public static final String START_MAIN_ACTIVITY_FROM_VALUE_1 = "chatactivity";
    public static final String START_MAIN_ACTIVITY_UID_KEY = "start_main_activity_uid";

    /**
     * The chat screen and the message list each have their own action string, so a receiver
     * registered for one does not get the other's broadcasts.
     */
    public static final String CHAT_BROADCASD_RECEIVER_ACTION = "com.cylalix.ic.chat.receiver.action";
    public static final String CHAT_VIEW_FROM_KEY = "start_chat_view_from";
    public static final String CHAT_VIEW_FROM_VALUE_1 = "start_chat_view_value_message_list";
    public static final String CHAT_VIEW_FROM_VALUE_2 = "start_chat_view_value_send_message_btn";

    public static final String MESSAGE_LIST_BROADCASD_RECEIVER_ACTION = "com.cylalix.ic.messagelist.receiver.action";
    public static final String MESSAGE_LIST_RECEIVER_ENTITY_KEY = "message_list_info";

    public final static String MESSAGE_LIST_START_CHAT_VIEW_KEY = "start_chat_view";
    public final static String SEND_MESSAGE_START_CHAT_VIEW_KEY_1 = "start_chat_view_key_1";
    public final static String SEND_MESSAGE_START_CHAT_VIEW_KEY_2 = "start_chat_view_key_2";

    public final static String REFRESH_MESSAGE_LIST_UN_READ_COUNT_KEY = "refresh_message_list_un_read_count";


}
