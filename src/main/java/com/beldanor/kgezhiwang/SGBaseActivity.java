/*
 * Base activity that implements the message-code, constant and extra-key interfaces, so subclasses
 * use their names unqualified; by default it handles no message and returns false.
 */
package com.beldanor.kgezhiwang;

import android.os.Message;

import com.beldanor.kgezhiwang.service.ExtraKeys;
import com.beldanor.kgezhiwang.service.MessageWhats;
import com.beldanor.kgezhiwang.service.SgConstants;
import com.obronia.kit.ui.BaseActivity;

public class SGBaseActivity extends BaseActivity implements MessageWhats, SgConstants, ExtraKeys {

	@Override
	protected boolean handleMessage(Message msg) {
		return false;
	}

}
