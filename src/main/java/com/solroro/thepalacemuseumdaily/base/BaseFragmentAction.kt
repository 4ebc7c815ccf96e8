package com.solroro.thepalacemuseumdaily.base

import com.evlalor.common.fragment.BaseFragment

/**
 * Base of the app's pages shown inside a screen, as BaseUmengAction is of the screens.
 */
open class BaseFragmentAction : BaseFragment()
