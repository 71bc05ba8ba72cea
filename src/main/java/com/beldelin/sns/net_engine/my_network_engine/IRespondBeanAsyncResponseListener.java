package com.beldelin.sns.net_engine.my_network_engine;

import com.beldelin.sns.net_engine.my_network_engine.net_error_handle.BeldelinSNSErrorBean;

/** The answer to an SNS command: its respond bean, or the error. */
public interface IRespondBeanAsyncResponseListener<T> {
	void onSuccess(T respondBean);

	void onFailure(BeldelinSNSErrorBean errorBean);
}
