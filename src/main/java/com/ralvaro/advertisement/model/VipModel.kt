/*
 * Provides a lazily created shared instance that forwards each notify message, possibly null, to
 * all registered observers in the order they were added.
 */
package com.ralvaro.advertisement.model

import com.ralvaro.advertisement.callback.Observable
import com.ralvaro.advertisement.callback.Observer

class VipModel : Observable {

    companion object{
         private var instance : VipModel? = null

        fun getInstance(): VipModel {
            if (instance == null){
                instance = VipModel()
            }
            return instance!!


        }

    }


    /**
     * A list rather than a set, so repeated adds cause repeated updates.
     */
    private val observers = arrayListOf<Observer>()

    override fun add(observer: Observer) {
        this.observers.add(observer)
    }

    override fun remove(observer: Observer) {
        this.observers.remove(observer)
    }

    override fun notify(message: Any?) {

        this.observers.forEach { it.update(message) }

    }
}
