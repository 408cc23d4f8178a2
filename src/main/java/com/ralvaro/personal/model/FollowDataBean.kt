/*
 * One followed account with its id, nickname, avatar, sex and timestamp; is_follow can change, and
 * author_id is optional.
 */
package com.ralvaro.personal.model

data class FollowDataBean(val master_id:String,
                          val nickname:String,
                          val headpic:String,
                          val sex:Int,
                          var is_follow:Int,
                          val timestamp:Long,
                          var author_id:String? = null)
