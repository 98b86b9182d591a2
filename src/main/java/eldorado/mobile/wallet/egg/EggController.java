/*
 * Creates, hatches and restores the user's eggs. Hatched eggs are kept in a local file as
 * comma-separated "id:time" entries: saveEgg appends, removeEgg deletes one entry, and loadEgg
 * splits them. On init, checkSavedEgg removes from the user's egg list any egg still listed there,
 * restores the hatch time, and then clears the file. createEgg draws a weighted random value and
 * adds the new egg to the user data; both it and checkSavedEgg push the change through
 * serverController.
 */
package eldorado.mobile.wallet.egg;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.data.ProbEntity;
import eldorado.mobile.wallet.menu.egg.EggView;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;
import java.util.Arrays;

public class EggController
{
    public static String    TAG = "EggController";
    public MainController          mainController;
    public ServerController        serverController;
    public FileHandler             fileHandler;

    public EggController(MainController mainController)
    {
        this.mainController = mainController;
    }

    /**
     * The main controller's serverController and fileHandler must already be set, because they are
     * copied here and used right away by checkSavedEgg.
     */
    public void init()
    {
        serverController = this.mainController.serverController;
        fileHandler = this.mainController.fileHandler;
        checkSavedEgg();
    }

    /**
     * The file is read before the userInfo check, but it is cleared only when userInfo exists, so
     * entries survive a start without user data.
     */
    public void         checkSavedEgg()
    {
        ArrayList<String> saveEggList = loadEgg();

        if( serverController.userInfo == null )
            return;

        ArrayList<Egg> userEggList = serverController.userInfo.eggList;
        ArrayList<Egg> removeList = new ArrayList<>();
        String  hatchTime = null;

        for( int i = 0 ; i < userEggList.size() ; i++ )
        {
            Egg egg = userEggList.get(i);
            for( int j = 0 ; j < saveEggList.size() ; j++ )
            {
                String str = saveEggList.get(j);
                String values[] = str.split(":");
                String id = values[0];

                // Only the first entry matching each egg counts; hatchTime ends up holding the
                // time from the last matched egg in list order.
                if( egg.id.equals(id) )
                {
                    removeList.add(egg);
                    hatchTime = values[1];
                    break;
                }
            }
        }

        // 알 갱신 및 부화시간 갱신
        fileHandler.saveValue(FileHandler.pathHatchedEgg, "");

        if( hatchTime != null )
        {
            serverController.userInfo.eggHatchTime = Long.valueOf(hatchTime);
            userEggList.removeAll(removeList);
            serverController.updateUserData( "알 정보 복원");
        }
    }

    /**
     * The count is raised before the macro check and ranking, so the next created egg gets a new
     * id suffix; the returned flag is the same one passed to the ranking.
     */
    public boolean        hatchEgg( Egg egg)
    {
        serverController.userInfo.eggTotal++;
        serverController.userInfo.removeEgg(egg);
        serverController.userInfo.setHatchTime(ServerTimer.timestamp);
        serverController.userInfo.setRecordTime();
        boolean isRobot = serverController.userInfo.isMacro();

        mainController.rankingController.putRanking(egg, isRobot);
        return isRobot;
    }

    public void         saveEgg(Egg egg, long time)
    {
        String saveEgg = fileHandler.loadValue( FileHandler.pathHatchedEgg);
        String addEgg = egg.id + ":" + time;
        String newValue;
        // With "a_E1:500" already saved, saving egg b_E2 at time 900 stores "a_E1:500,b_E2:900".
        if( saveEgg == null || saveEgg.isEmpty() )
            newValue = addEgg;
        else
            newValue =  saveEgg + "," + addEgg;

        // 알 갱신 및 부화시간 갱신
        fileHandler.saveValue(FileHandler.pathHatchedEgg, newValue);
    }

    public ArrayList<String>  loadEgg()
    {
        ArrayList<String> eggList = new ArrayList<String>();

        String  saveEgg = fileHandler.loadValue( FileHandler.pathHatchedEgg);
        // A null or empty file gives an empty list, never null.
        if( saveEgg != null && !saveEgg.isEmpty() )
        {
            String[] tmp = saveEgg.split(",");
            eggList = new ArrayList<String>(Arrays.asList(tmp));
        }

        return eggList;
    }

    public void removeEgg(String eggID)
    {
        String newValue = "";
        ArrayList<String> hatchedEggList = loadEgg();

        // 해당 알 기록 제거
        if( hatchedEggList != null && !hatchedEggList.isEmpty() )
        {
            String targetEggData = "";
            for (int i = 0; i < hatchedEggList.size(); i++)
            {
                String hatchEgg = hatchedEggList.get(i);
                String[] eggData = hatchEgg.split(":");              // eggID, HatchedTime
                if (eggData[0].equals(eggID))
                {
                    targetEggData = hatchEgg;
                    break;
                }
            }

            // When no id matches, targetEggData is empty and the list is written back unchanged;
            // an empty list writes an empty string.
            hatchedEggList.remove( targetEggData );

            for (int i = 0; i < hatchedEggList.size(); i++)
            {
                String entry = hatchedEggList.get(i);
                if (i == 0)
                    newValue += entry;
                else
                    newValue += ("," + entry);
            }
        }

        fileHandler.saveValue(FileHandler.pathHatchedEgg, newValue);
    }

    public Egg          createEgg()
    {
        Egg         egg = null;
        ArrayList<ProbEntity> eggProbList;
        String      eggType;

        // An active double-egg event replaces the default table and marks the egg golden instead
        // of ruby.
        ArrayList<ProbEntity> eggDoubleList = serverController.eventEggDouble();
        if( eggDoubleList.size() == 0 )
        {
            eggProbList = Define.eggProbList;
            eggType = EggView.EGG_TYPE_RUBY;
        }
        else
        {
            eggProbList = eggDoubleList;
            eggType = EggView.EGG_TYPE_GOLDEN;
        }

        int entropy = UtilFunc.getRandom( 1, Define.eggProbTotal);

        // The first entity whose inclusive probStart–probEnd range holds the draw wins: with
        // ranges 1–70 and 71–100, a draw of 85 gives the second entity's val.
        for( int i = 0 ; i < eggProbList.size() ; i++ )
        {
            ProbEntity entity = eggProbList.get(i);
            if( entity.probStart <= entropy && entropy <= entity.probEnd )
            {
                egg = new Egg( serverController.userInfo, eggType, entity.val );
                break;
            }
        }

        // If no range holds the draw, no egg is made, nothing is saved and null is returned.
        if( egg != null )
        {
            serverController.userInfo.addEgg(egg);
            serverController.updateUserData("새로운 알 생성:"+egg.id);
        }

        return egg;
    }

    /**
     * Returns the first egg in the user's list, or null when there is no user data or no egg.
     */
    public Egg          getEgg()
    {
        Egg egg = null;
        if(mainController.serverController.userInfo != null && !mainController.serverController.userInfo.eggList.isEmpty() )
        {
            egg = mainController.serverController.userInfo.eggList.get(0);
        }

        return egg;
    }
}
