/*
 * Empty view model that WelcomeActivity creates, observes for loading, and offers to fragments.
 */
package com.qualavan.lifelapse.view.activities.welcome

import com.qualavan.lifelapse.base.mvp.BaseVm

@Deprecated("remove it")
class WelcomeVm : BaseVm()
