/*
 * Keeps one insertion-ordered map of fragments per module index, keyed by a given name or the
 * fragment's simple class name, and drives FragmentManager transactions from those maps under a
 * shared static lock. showFragment hides the current fragment and tears down the previous module
 * when the module index changes. It then either shows the cached fragment or creates, registers
 * and adds a new one into R.id.fragment_container. pop removes the newest entry of the current
 * module and shows the one before it, removeFragment drops a single entry, and release forgets all
 * entries without touching the FragmentManager.
 */
package com.beldanor.kgezhiwang.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 栈的基本管理
 * <p/>
 * 每个模块各自维护一个fragment栈
 */
public class FragmentHelper {
    /**
     * Created lazily by getInstance.
     */
    private static FragmentHelper instance;
    //原点之唱
    public static int DIAN_CHANG = 0;
    //排行榜模块
    public static int PAI_HANG_BANG = 1;

    //我的模块
    public static int WO = 2;

    //比赛模块
    public static int BI_SAI = 3;

    //设置模块
    public static int SHE_ZHI = 4;

    /**
     * Static lock guarding singleton creation and every read or write of the module maps and the
     * last-shown state.
     */
    private static Object mLock = new Object();

    /**
     * Module index of the most recent showFragment call; pop works only on this module's map.
     */
    private int mLastFlag = 0;
    /**
     * Fragment to hide on the next showFragment; when it is null, the newest entry of mLastFlag's
     * map is hidden instead.
     */
    private SGBaseFragment mLastFragment;

    /**
     * Indexed by module flag; each LinkedHashMap keeps insertion order, so its last key is the top
     * of that module's stack.
     */
    private List<LinkedHashMap<String, SGBaseFragment>> mList = new ArrayList<>();


    public FragmentHelper() {
        // Six maps are created, so flags 0 to 5 are accepted; any larger flag makes
        // mList.get(flag) throw IndexOutOfBoundsException.
        mList.add(new LinkedHashMap<>());
        mList.add(new LinkedHashMap<>());
        mList.add(new LinkedHashMap<>());
        mList.add(new LinkedHashMap<>());
        mList.add(new LinkedHashMap<>());
        mList.add(new LinkedHashMap<>());
    }

    public static FragmentHelper getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new FragmentHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 删除fragment
     *
     * @param flag
     * @param aFragmentManager
     * @param aSgBaseFragment
     */
    public void removeFragment(int flag, FragmentManager aFragmentManager, String aName, SGBaseFragment aSgBaseFragment) {
        synchronized (mLock) {
            String s;
            // Falling back to the simple class name matches the key showFragment uses for the same
            // class when no name is given.
            if (TextUtils.isEmpty(aName)) {
                s = aSgBaseFragment.getClass().getSimpleName();
            } else {
                s = aName;
            }
            mList.get(flag).remove(s);
            FragmentTransaction lFragmentTransaction = aFragmentManager.beginTransaction();
            lFragmentTransaction.remove(aSgBaseFragment);
            // The removal goes onto the FragmentManager back stack, while the module map has
            // already dropped the entry.
            lFragmentTransaction.addToBackStack(null);
            lFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 添加fragment 先判断这个fragment是否存在
     * 如果存在的话把这个fragment 显示出来，
     * 不存在的话 直接添加这个fragment
     *
     * @param flag
     * @param aFragmentManager
     * @param aFragment
     * @param aData
     */
    public SGBaseFragment showFragment(int flag, FragmentManager aFragmentManager, String aName, Class<? extends SGBaseFragment> aFragment, Bundle aData) {
        SGBaseFragment lSgBaseFragment = null;
        if (aFragment != null) {
            synchronized (mLock) {
                try {
                    String s;
                    if (TextUtils.isEmpty(aName)) {
                        s = aFragment.getSimpleName();
                    } else {
                        s = aName;
                    }
                    // A hit means this key was shown before in this module, so the existing
                    // fragment is reused instead of instantiated.
                    lSgBaseFragment = mList.get(flag).get(s);
                    FragmentTransaction lFragmentTransaction = aFragmentManager.beginTransaction();
                    if (mLastFragment != null) {
                        lFragmentTransaction.hide(mLastFragment);
                    } else if (mList != null) {
                        // With no remembered fragment, the last key of the previous module's map,
                        // its most recently added entry, is the one hidden.
                        LinkedHashMap<String, SGBaseFragment> lMap = mList.get(mLastFlag);
                        if (lMap.size() > 0) {
                            Set<String> lKeys = lMap.keySet();
                            String[] ary = new String[lMap.size()];
                            lKeys.toArray(ary);
                            AppLogger.e("FragmentHelper" + Arrays.toString(ary));
                            SGBaseFragment tempLastFragment = lMap.get(ary[ary.length - 1]);
                            if (tempLastFragment != null) {
                                lFragmentTransaction.hide(tempLastFragment);
                            }
                        }
                    }

                    // A module switch, for example from WO (2) to BI_SAI (3), removes every
                    // fragment of module 2 in this same transaction and empties its map before
                    // module 3's fragment is added or shown.
                    if (flag != mLastFlag) {
                        cleanModule(mLastFlag, lFragmentTransaction);
                        mLastFlag = flag;
                        mLastFragment = null;
                    }
                    if (lSgBaseFragment == null) {
                        try {
                            // newInstance needs an accessible no-argument constructor; if it
                            // fails, the map receives a null entry under this key.
                            lSgBaseFragment = aFragment.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mList.get(flag).put(s, lSgBaseFragment);
                        if (aData != null) {
                            lSgBaseFragment.setArguments(aData);
                        }
                        lFragmentTransaction.add(R.id.fragment_container, lSgBaseFragment);
                    } else {
                        if (aData != null) {
                            lSgBaseFragment.setArguments(aData);
                        }
                        lFragmentTransaction.show(lSgBaseFragment);
                    }
                    mLastFragment = lSgBaseFragment;

                    // commitAllowingStateLoss lets the commit proceed even after the activity has
                    // saved its state, at the cost of that change being lost on restore.
                    lFragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return lSgBaseFragment;
    }

    /**
     * 清理所有模块fragment
     */
    public void release() {
        synchronized (mLock) {
            // Only this bookkeeping is reset; fragments still attached to a FragmentManager are
            // not removed here.
            mLastFlag = 0;
            mLastFragment = null;
            for (LinkedHashMap<String, SGBaseFragment> lMap : mList) {
                lMap.clear();
            }
        }
    }

    /**
     * 操作回退栈
     *
     * @param aFragmentManager
     * @return true可以弹出, false 不能再弹出
     */
    public boolean pop(FragmentManager aFragmentManager) {
        synchronized (mLock) {
            boolean lPop = false;
            LinkedHashMap<String, SGBaseFragment> lMap = mList.get(mLastFlag);
            // At least two entries are needed: the top one is removed and the one below it becomes
            // visible; with one or none, false is returned and nothing changes.
            if (lMap != null && lMap.size() > 1) {
                Set<String> lKeys = lMap.keySet();
                String[] ary = new String[lMap.size()];
                lKeys.toArray(ary);
                AppLogger.e("FragmentHelper" + Arrays.toString(ary));
                FragmentTransaction lFragmentTransaction = aFragmentManager.beginTransaction();
                // For keys [A, B, C], C is removed from the map and from the screen, then B is
                // shown and becomes mLastFragment.
                lFragmentTransaction.remove(lMap.remove(ary[ary.length - 1]));

                SGBaseFragment lSGBaseFragment = lMap.get(ary[ary.length - 2]);
                mLastFragment = lSGBaseFragment;
                lFragmentTransaction.show(lSGBaseFragment);
                lFragmentTransaction.commitAllowingStateLoss();

                // Called right after the commit is scheduled, so the revealed fragment is notified
                // even though the asynchronous transaction may not have run yet.
                lSGBaseFragment.onFragmentResume();
                lPop = true;
            }

            return lPop;
        }
    }

    /**
     * 清理模块
     *
     * @param flag 需要清理模块标示
     */
    private void cleanModule(int flag, FragmentTransaction aFragmentTransaction) {
        // Each fragment gets onFragmentPop before it is queued for removal; the caller commits the
        // transaction.
        LinkedHashMap<String, SGBaseFragment> lMap = mList.get(flag);
        if (lMap != null) {
            for (SGBaseFragment lSGBaseFragment : lMap.values()) {
                if (lSGBaseFragment != null) {
                    lSGBaseFragment.onFragmentPop();
                    aFragmentTransaction.remove(lSGBaseFragment);
                }
            }

            lMap.clear();
        }
    }
}
