/*
 * Base for the sing-screen fragments that reports the FragmentHelper.DIAN_CHANG flag and a null
 * name; FSing passes both to showFragment.
 */
package com.beldanor.kgezhiwang.sing;

import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.utils.FragmentHelper;

abstract public class FSingBase extends SGBaseFragment {
    @Override
    protected int getFlag() {
        return FragmentHelper.DIAN_CHANG;
    }

    @Override
    protected String getName() {
        return null;
    }
}
