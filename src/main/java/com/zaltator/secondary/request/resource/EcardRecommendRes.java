/*
 * Reply listing the resources that offer a trial card, each as an EcardRecommendItemBean.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;

import java.util.ArrayList;
import java.util.List;

public class EcardRecommendRes extends BaseRespone {
    private List<EcardRecommendItemBean> recommend;

    /**
     * Never null.
     */
    public List<EcardRecommendItemBean> getRecommend() {
        // The empty list is stored, so repeated calls return the same instance.
        if (recommend == null) {
            recommend = new ArrayList<>();
        }
        return recommend;
    }
}
