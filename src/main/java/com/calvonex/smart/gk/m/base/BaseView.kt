/*
 * Lets a view of any kind receive the presenter of type T that drives it.
 */
package com.calvonex.smart.gk.m.base

interface BaseView<T> {
    fun setPresenter(presenter: T)
}
