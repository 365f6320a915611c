/*
 * Loads the ad groups from the server once and keeps them in a static field. getList always calls
 * the callback right away with the current list, which is null before the first fetch finishes.
 * When nothing is cached, it also starts a thread that fetches the groups, parses them through
 * MyModel.AD_GROUPS and calls the callback again from that thread.
 */
package kg.yandex.taxiregistration.lib.model;

import java.util.List;

import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

public class AdGroup {

    public String id;

    public String name;

    private static volatile List<AdGroup> _List;

    public static void getList(final CallBack<List<AdGroup>> pCallBack) {

        if (_List == null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String reply = MyHTTPClient.create()
                                .cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_ads_groups));

                        _List = (List<AdGroup>) MyModel.AD_GROUPS.get(reply);

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyStandard.error(null,e.getMessage());
                    }

                    pCallBack.onReady(_List);
                }
            }).start();
        }

        pCallBack.onReady(_List);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdGroup adGroup = (AdGroup) o;

        // Equality and hashCode use only id, so two groups with the same id but different names
        // are equal.
        return id != null ? id.equals(adGroup.id) : adGroup.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
