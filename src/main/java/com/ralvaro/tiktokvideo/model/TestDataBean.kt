package com.ralvaro.tiktokvideo.model

/**
 * An element of TestModel's data list; nothing reads its fields.
 */
class TestDataBean
