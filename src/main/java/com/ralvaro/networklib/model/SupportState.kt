/*
 * Four states: support or no support, for video and for comment.
 */
package com.ralvaro.networklib.model

enum class SupportState {
    videoSupport,
    videoNoSupport,
    commentSupport,
    commentNoSupport,
}
