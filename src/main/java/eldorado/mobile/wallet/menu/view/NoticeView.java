/*
 * Shows one notice as a popup with a "no more" button and an optional update button. Pressing "no
 * more" appends the notice id to a stored list and then, if there is a chained next notice, asks
 * the menu controller to show it, so notices are shown one after another. The update button is
 * always created, so PopView.changeSize can move it. It is added and made touchable only when the
 * notice reports an update.
 */
package eldorado.mobile.wallet.menu.view;

import android.graphics.Color;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.notice.Notice;

public class NoticeView extends PopView {

    public TextView tvNoMore;
    public TextView tvUpdate;

    public Notice notice;

    public NoticeView(Notice _notice, float _x, float _y, int _width, int _height , MainController _mainController) {
        super(_x, _y, _width, _height, _mainController);
        notice = _notice;
        Act noMoreAct = new PopAct(_mainController) {
            @Override
            public void run() {
                super.run();
                NoticeView.this.saveNoticeID();
                if(NoticeView.this.notice.nextNotice != null)
                    mainController.menuController.showNotice(NoticeView.this.notice.nextNotice);
            }
        };

        // Sits at the left end of the strip under the body, the same row where PopView places OK
        // and Cancel.
        tvNoMore = new TextView(0, body.virtualBottom, 250, 80, _mainController);
        tvNoMore.setText(R.string.str_notice_nomore, 30);
        tvNoMore.setTextColor(Color.BLACK);
        tvNoMore.setAct(noMoreAct);

        addView(tvNoMore);
        addTouch(tvNoMore);

        tvUpdate = new TextView(350, tvNoMore.virtualY, 150, 80, _mainController);
        tvUpdate.setText(R.string.str_notice_update, 30);
        tvUpdate.setTextColor(Color.BLACK);
        tvUpdate.setVisible(false);
        tvUpdate.setAct(new PopAct(_mainController) {
            @Override
           public void run() {
                super.run();
                mainController.menuController.startUpdate();
            }
        });

        if(notice.isUpdate()) {
            tvUpdate.setVisible(true);
            addView(tvUpdate);
            addTouch(tvUpdate);
        }
    }

    /**
     * Stores the ids as one comma-joined string. A saved "3" with id "7" becomes "3,7", and a
     * missing or empty value is replaced by the id alone.
     */
    public void saveNoticeID() {
        String idList = mainController.fileHandler.loadValue(FileHandler.pathNoMore);
        if(idList != null && !idList.isEmpty()) {
            idList += "," + notice.id;
        } else {
            idList = notice.id;
        }
        mainController.fileHandler.saveValue(FileHandler.pathNoMore, idList);
    }
}
