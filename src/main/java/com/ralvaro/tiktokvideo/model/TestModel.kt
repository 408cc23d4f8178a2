/*
 * Holds a mutable list of TestDataBean items under one data field.
 */
package com.ralvaro.tiktokvideo.model

data class TestModel(
    var data: MutableList<TestDataBean>
)
