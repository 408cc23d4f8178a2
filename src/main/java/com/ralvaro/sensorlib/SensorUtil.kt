/*
 * Wraps the SensorsDataAPI analytics SDK in static helpers. init starts the SDK and registers the
 * install channel as a super property. After that, each track helper builds a JSONObject of
 * properties and sends one named event through SensorsDataAPI.sharedInstance(), so init has to run
 * first. The constants are event names that callers pass as the event argument. The init, install
 * and tab helpers catch any Exception, while the ad, video and VIP helpers catch only
 * JSONException.
 */
package com.ralvaro.sensorlib

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

class SensorUtil {

    companion object{

        /**
         * For these two request events, trackAdCustom leaves out the ad_id property.
         */
        const val AD_REQUEST = "adRequest"//广告请求
        const val AD_REQUEST_SUCCESS = "adRequestSuccess"//广告请求成功
        const val AD_SHOW = "adshow"//广告表现
        const val AD_CLICK = "adclick"//广告点击


        const val COMMENT_CLICK= "commentClick"//评论
        const val LIKE_CLICK= "likeClick"//点赞
        const val SHARE_CLICK= "shareClick"//分享
        const val AVATAR_CLICK= "avatarClick"//点击头像
        const val VIDEO_PLAY = "videoPlay"//视频播放
        const val VIDEO_PLAY_COMPLETE= "videoPlayDone"//视频播放完成



        const val BLUR_DIALOG_SHOW = "blurDialogShow"//模糊弹框展示
        const val BLUR_DIALOG_CLICK = "blurDialogClick"//模糊弹框点击
        const val BLUR_DIALOG_REWARD = "blurDialogReward"//模糊弹框观看成功
        const val BLUR_DIALOG_FAILED = "blurDialogFailed"//模糊弹框观看失败

        const val VIP_DIALOG_SHOW = "vipDialogShow"//VIP弹框展示
        const val VIP_DIALOG_CLICK = "vipDialogClick"//VIP弹框点击
        const val VIP_DIALOG_REWARD = "vipDialogReward"//VIP弹框观看成功
        const val VIP_DIALOG_FAILED = "vipRewardFailed"//VIP弹框观看失败

        /**
         * The three auto-track types are combined with bitwise or into one flag mask, so app
         * start, app end and screen views are tracked without explicit calls. SDK logging is
         * turned on as well. The channel is registered after startWithConfigOptions because
         * registration goes through sharedInstance, and every later event then carries it.
         */
        fun init(channel:String,context: Context){
            val saConfigOptions =
                SAConfigOptions("https://s.analytics.example/sa.gif?project=newtg&remark=" + "online")
                    .setAutoTrackEventType(
                        SensorsAnalyticsAutoTrackEventType.APP_START
                                or SensorsAnalyticsAutoTrackEventType.APP_END
                                or SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN
                    ).enableLog(true)
            SensorsDataAPI.startWithConfigOptions(context, saConfigOptions)
            // A failure while registering the channel is printed and ignored, which leaves the SDK
            // started but without the channel property.
            try {
                val properties = JSONObject()
                properties.put("channel", channel)
                SensorsDataAPI.sharedInstance()
                    .registerSuperProperties(properties)
            } catch (ioe: Exception) {
                ioe.printStackTrace()
            }
        }
        /**
         * Sends the SDK's install event with an empty property object, so it carries only what the
         * SDK adds and the registered channel.
         */
        fun trackAppInstall(){
            try{
                val jsonObject = JSONObject()
                SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject)
            }
            catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        fun trackAdCustom(event:String,adId: String?,adPosition:String){
            try {
                val jsonObject = JSONObject()
                // adRequest and adRequestSuccess never get the ad_id key. Every other event has
                // ad_id put, and a null adId leaves the key out, because org.json's put with a
                // null value removes the mapping.
                if(event != SensorUtil.AD_REQUEST && event != SensorUtil.AD_REQUEST_SUCCESS){
                    jsonObject.put("ad_id",adId)
                }
                jsonObject.put("ad_position",adPosition)
                SensorsDataAPI.sharedInstance().track(event, jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        fun trackTab(channelName: String?){
            try {
                val jsonObject = JSONObject()
                jsonObject.put("channel_name",channelName)
                SensorsDataAPI.sharedInstance().track("tabShow", jsonObject)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        /**
         * Sends the content, channel and author fields under snake_case keys, using the caller's
         * event name. Any null argument leaves its key out of the properties.
         */
        fun trackVideoPlay(event:String?,contentId: String?,contentName:String?,channelName: String?, author_id: String?, author_name: String?
        ){
            try {
                val jsonObject = JSONObject()
                jsonObject.put("content_id",contentId)
                jsonObject.put("content_id",contentId)
                jsonObject.put("content_name",contentName)
                jsonObject.put("channel_name",channelName)
                jsonObject.put("author_id",author_id)
                jsonObject.put("author_name",author_name)
                SensorsDataAPI.sharedInstance().track(event, jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Takes the same property set as trackVideoPlay, but the event name is the last parameter
         * here rather than the first.
         */
        fun trackVideoStateClick(content_id: String?,content_name:String?,channel_name: String?, author_id: String?, author_name: String?,event:String?){
            try {
                val jsonObject = JSONObject()
                jsonObject.put("content_id",content_id)
                jsonObject.put("content_name",content_name)
                jsonObject.put("channel_name",channel_name)
                jsonObject.put("author_id",author_id)
                jsonObject.put("author_name",author_name)
                SensorsDataAPI.sharedInstance().track(event, jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * With empty properties, the event carries only super properties such as channel.
         */
        fun trackVipState(event:String?){
            try {
                val jsonObject = JSONObject()
                SensorsDataAPI.sharedInstance().track(event, jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }
}
