/*
 * Marker interface with no members, used as the bound for presenter view types.
 */
package net.obnovel.tracker.mvp

interface MvpView
