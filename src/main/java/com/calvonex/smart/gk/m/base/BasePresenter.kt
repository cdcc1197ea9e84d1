/*
 * Marker interface for presenters; it declares no members.
 */
package com.calvonex.smart.gk.m.base

interface BasePresenter {
}
