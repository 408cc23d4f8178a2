/*
 * Two footer states: still loading, or no more data to show.
 */
package com.ralvaro.commentlib.model

enum class FooterViewState {
    LOADING,
    NO_MORE_DATA
}
