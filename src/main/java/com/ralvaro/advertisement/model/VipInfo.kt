package com.ralvaro.advertisement.model

/**
 * vip数据
 */
data class VipInfo (
    var isVip : Boolean
    )
