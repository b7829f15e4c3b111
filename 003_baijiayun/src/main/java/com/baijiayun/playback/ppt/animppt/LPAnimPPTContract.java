/*
 * Pairs a View, which gets page-change, size, page-count and load events and runs JS strings, with
 * a Presenter that is given a PBRoom, started, fed JSON callbacks from the page and finally
 * destroyed.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;

public interface LPAnimPPTContract {
    interface View {

        void onPageChangeStart(boolean isStepChange);

        void onPageChangeFinish(LPAnimChangeModel model);

        void onPageSize(int width, int height, boolean useRelativePage);

        void onMaxPageChanged(int maxPage, boolean hasPrevPage, boolean hasNextPage);

        void onLoadFinish();

        void onPageCountChange(String docId, int newPageCount);

        void callJS(String jsWrapper);

        /**
         * Called for page changes pushed from the room, passing the JS payload together with the
         * doc-list model it came from.
         */
        void callJSWithPageChangeFinish(String jsWrapper, LPResRoomDocListModel model);
    }

    interface Presenter {

        void start();

        void onPageSize(int width, int ppt_h);

        void onJSCallBack(String json);

        void setPBRoom(PBRoom pbRoom);

        void destroy();
    }
}
