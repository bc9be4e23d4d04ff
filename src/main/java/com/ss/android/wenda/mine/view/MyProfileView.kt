package com.ss.android.wenda.mine.view

/**
 * A view related to MyProfilePresenter
 *
 * @see [MyProfilePresenter]
 * @see [UserBrowView]
 */
interface MyProfileView : UserBrowView
