/*
 * Base for the ranking fragments, giving them the PAI_HANG_BANG fragment flag and a null name.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.utils.FragmentHelper;

public abstract class FPaiHangBangBase extends SGBaseFragment {
    @Override
    protected int getFlag() {
        return FragmentHelper.PAI_HANG_BANG;
    }

    @Override
    protected String getName() {
        return null;
    }
}
