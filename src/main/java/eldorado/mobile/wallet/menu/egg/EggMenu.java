/*
 * Runs the egg-cracking tap screen: each tap on the background shakes the egg, plays a hit sprite
 * at the touch point, cuts the egg's remaining crack time and raises a gauge. The frame update
 * drains that gauge, and its integer level picks the speed-meter frame, how many scrolling
 * background layers show and which grade banner appears. The update also redraws the countdown and
 * step bar from the egg's crack time and the server timestamp. When the egg is ready to hatch, the
 * coupon value is saved locally, then a chain of animations ends with the claim button. Claiming,
 * retrying or pressing back clears the saved value or sends the coupon before leaving.
 */
package eldorado.mobile.wallet.menu.egg;

import android.graphics.Color;
import android.view.MotionEvent;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.DelayAct;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.MyRunnable;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.ad.Admob.AdmobManager;
import eldorado.mobile.wallet.animation.AniListener;
import eldorado.mobile.wallet.animation.Animation;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.effect.SpriteView;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.egg.Hit.HitImages;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.sound.SoundController;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;
import java.util.Locale;

public class EggMenu extends Menu {
    public TextView btnRetry, btnGet;
    public EggView eggView, aniEggView;
    public Egg egg;
    public View backLight, bg, firstBG;
    public ArrayList<View> bgList;
    public StepBar stepBar;
    public SpriteView spRound;

    public SpeedMeter speedMeter;
    public ArrayList<SpriteView> gradeList;
    public ArrayList<HitImages> hitImgList;
    public MyRanking myRanking;
    public TextView tvTime, tvRuby;
    /**
     * Frame counts per hit type; createHit reads only the first hitMax entries, so hit type i
     * loads hit_0i_01 up to hitCntArr[i].
     */
    int[] hitCntArr = new int[]{8, 8, 5, 7, 6, 5, 5, 5};
    /**
     * Width and height of each hit type's sprite, indexed like hitCntArr; getHitView centres a
     * sprite of this size on the touch point.
     */
    int[][] hitImgSizes = new int[][]{{260, 302}, {306, 268}, {514, 296}, {300, 300}, {340, 340}, {316, 316}, {270, 330}};
    int hitMax = 7; //타격 이미지 종류 수
    public int fireMax = 8; //불꽃 프레임 수
    public float plusGage = 10; //상승 게이지
    public float minusGage = -1; //감소 게이지
    /**
     * Tap gauge: gageUp raises it, updateGage drains it every update, and its integer part is
     * curLevel (0 to maxLevel - 1).
     */
    public float curGage = 0;
    /**
     * Extra drain added to each update's gauge decrease; checkNoTouch sets it to 1.
     */
    public float noTouchMinus = 0f;
    long preTouchTime = 0l;
    public int preGrade = 0;
    int gradeMax = 6;

    public int maxLevel = 13; //클리커 max 레벨
    public int curLevel = 0;
    public int bgMax = 7;
    /**
     * Distance the background layers scroll in one animation cycle: the virtual screen height in
     * scaled pixels.
     */
    public final float bgDistance = Define.scaleY * Define.virtualHeight;
    /**
     * Scroll speed in distance per millisecond, set so that one bgDistance takes 1100 ms at full
     * speed.
     */
    public final float velocity = bgDistance / 1100f;
    Animation leftAni, rightAni;
    public int shakeWidth = 5;
    /**
     * Gates updateTime; the countdown text and step bar only change while this is true.
     */
    Boolean bCount = false;
    /**
     * Set once a claim or retry has begun; it blocks a second getCoupon, and showSelectBtn clears
     * it.
     */
    public boolean bBtnGet;
    public boolean bSendGetLog;
    /**
     * True from hatching until retry; while set, onTouch skips the tap logic so the egg can't be
     * tapped further.
     */
    Boolean onHatched = false;

    public boolean bTestRecord = false;

    public EggMenu(MainController mainController) {
        super(mainController);
        dirName = "egg";
        setBaseColor(41f, 41f, 41f);
    }

    @Override
    public void init(MenuParam param) {
        // Resets the flag each time the menu opens.
        super.init(param);
        bTestRecord = false;

        setActionBar();
        // createBG must run before createEgg, because createEgg registers firstBG, which createBG
        // assigns, as the touch target.
        createBG();
        createStepBar();
        createEgg();
        createSpeedMeter();
        createHit();
        createRubyText();
        createTime();
        createMyRanking();
        createAD();
        createSelectBtn();

        // These three steps are undone in destroy: system UI shown again, multi-touch off, count
        // stopped.
        activity.hideSystemUI();
        mainController.setMultiTouch(true);
        startCount();

        // Set last, because setEgg feeds the egg to stepBar and eggView, which must already exist.
        setEgg((Egg) param.get("egg"));

        bBtnGet = false;
        bSendGetLog = false;
        // Macro checking stays off during tapping; showSelectBtn turns it on only while the claim
        // button is shown.
        mainController.activity.mainGLSurfaceView.setCheckMacro(false);
    }

    public void setEgg(final Egg egg) {
        // Starts the crack timer if needed, then binds the egg to the step bar and egg view and
        // resets progress to zero.
        this.egg = egg;

        setEggStart();
        stepBar.setEgg(egg);
        eggView.setEgg(egg);
        stepBar.setRatio(0f);
    }

    public void showAD(Egg egg) {
        // The ad network is looked up by egg level; only the "AdmobManager" entry does anything,
        // showing the banner, and every other name is ignored.
        String className = Define.crackADList.get(egg.level);

        switch (className) {
            case "AdmobManager":
                mainController.admobManager.showBanner();
                break;
            default:
                break;
        }
    }

    public void setActionBar() {
        setTitle(R.string.str_action_title_04);
        actionBar.btnExit.setVisible(false);
        actionBar.btnMenu.setVisible(false);
        actionBar.btnPrev.setVisible(true);
        actionBar.hideRankingEvent();
        actionBar.hideNoti();
    }

    public void setEggStart() {
        // A crackTime of -1 marks an egg whose timer hasn't started; it is started once here, and
        // the server timestamp is stored as the user's egg start time.
        if (egg.crackTime == -1l) {
            egg.initCrackTime();
            serverController.userInfo.eggStartTime = ServerTimer.timestamp;
        }
    }

    public void createAD() {
    }

    public void createRubyText() {
        tvRuby = new TextView(UtilFunc.getAlignVirtualCenterX(594), 380f, 594, 142, mainController);
        tvRuby.setVisible(false);
        addDraw(tvRuby);
    }

    public void startTextAni() {
        // Pops the ruby label from 0.1 to 1.2 scale over 200 ms, then settles it back to 1 over 80
        // ms.
        Animation ani = new Animation() {
            @Override
            public void setData() {
                srcScale = 0.1f;
                dstScale = 1.2f;
                duration = 200;
            }
        };

        ani.setAniListener(new AniListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                Animation ani = new Animation() {
                    @Override
                    public void setData() {
                        srcScale = 1.2f;
                        dstScale = 1f;
                        duration = 80;
                    }
                };
                tvRuby.setAnimation(ani);
                // The claim button appears only after the label's first pop ends, so it can't be
                // pressed mid-animation.
                showSelectBtn();
            }
        });

        tvRuby.setAnimation(ani);
        tvRuby.startAni(true);
        tvRuby.setVisible(true);

        // The label shows the coupon value in rubies, read after any weekend multiplier applied in
        // onHatch.
        int ruby = egg.val;
        String rubyText = resources.getString(R.string.str_ruby) + " " + ruby + resources.getString(R.string.str_kr_count);
        tvRuby.setBorder(2, Color.BLACK);
        tvRuby.setText(rubyText, 70);
        tvRuby.setScalePivot(tvRuby.centerX, tvRuby.centerY);
    }

    public void startEggAni() {
        // Pops the real egg view from 0.1 to 1.1 over 400 ms, then to 1 over 100 ms, and reveals
        // the ranking line at the end.
        Animation ani = new Animation() {
            @Override
            public void setData() {
                srcScale = 0.1f;
                dstScale = 1.1f;
                duration = 400;
            }
        };

        ani.setAniListener(new AniListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                Animation ani = new Animation() {
                    @Override
                    public void setData() {
                        srcScale = 1.1f;
                        dstScale = 1f;
                        duration = 100;
                    }
                };
                eggView.setAnimation(ani);
                myRanking.setVisible(true);
            }
        });

        eggView.setAnimation(ani);
        eggView.startAni(true);
        eggView.setVisible(true);
        eggView.setScalePivot(eggView.centerX, eggView.centerY);

        // The temporary shrinking copy is hidden and removed now that the real egg view takes its
        // place.
        aniEggView.setVisible(false);
        removeDraw(aniEggView);
    }

    public void startBackLight() {
        // Spins the glow behind the egg one full turn every 5000 ms, repeating without end.
        Animation ani = new Animation() {
            @Override
            public void setData() {
                degreeZ = 360;
                duration = 5000;
                repeatMode = ANI_MODE_INFINITY;
            }
        };

        backLight.setAnimation(ani);
        backLight.startAni(true);
        backLight.setVisible(true);
    }

    public void startCouponAni(final Egg egg) {
        // A null egg only produces an error toast, and no animation starts.
        if (egg == null) {
            mainController.showToast("Error code : e001");
            return;
        }

        // Level-up burst: 20 frames of ef_levelup played twice; when it finishes, its post act
        // starts startScaleEgg.
        int[] handles = textureManager.getHandles("ef_levelup", 20);
        spRound = new SpriteView(handles, UtilFunc.getAlignVirtualCenterX(852), 270f, 852, 860, mainController);
        spRound.setDelayCnt(1);
        spRound.setLoop(2);
        spRound.setPostAct(new Act() {
            @Override
            public void run() {
                super.run();
                startScaleEgg();
            }
        });

        // The real egg is hidden and a copy at the same position and size is drawn in its place
        // for the shrink animation.
        eggView.setVisible(false);
        aniEggView = new EggView(117f, 350f, 487, 678, mainController);
        aniEggView.setAniEgg(eggView);
        aniEggView.setScalePivot(aniEggView.centerX, aniEggView.centerY);
        addDraw(aniEggView);

        effectController.addEffect(spRound);
    }

    public void startScaleEgg() {
        aniEggView.setVisible(true);

        // Shrinks the copy from scale 1 to 0.1 over 400 ms.
        Animation ani = new Animation() {
            @Override
            public void setData() {
                srcScale = 1f;
                dstScale = 0.1f;
                duration = 400;
            }
        };

        ani.setAniListener(new AniListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The follow-up animation's setData starts the ruby text, egg pop and back light
                // together, so all three begin when this animation sets its data.
                Animation ani = new Animation() {
                    @Override
                    public void setData() {
                        startTextAni();
                        startEggAni();
                        startBackLight();
                    }
                };
                aniEggView.setAnimation(ani);
            }
        });

        aniEggView.setAnimation(ani);
        aniEggView.startAni(true);
    }

    public void showRanking(String ranking) {
        // The ranking text replaces the countdown, which sits at nearly the same height.
        myRanking.setRanking(ranking);
        tvTime.setVisible(false);
    }

    public void setTouchMain(long delay) {
        // After the given delay, gives the first background layer an action that returns to the
        // main menu.
        DelayAct delayAct = new DelayAct(thisMenu) {
            @Override
            public void run() {
                super.run();
                firstBG.setAct(new Act() {
                    @Override
                    public void run() {
                        super.run();
                        menuController.startMenu(thisMenu, menuController.mainMenu, null);
                    }
                });
            }
        };
        delayAct.setDelay(delay);
        setDelayAct(delayAct);
    }

    public void createTime() {
        tvTime = new TextView(0, 950, 720, 100, mainController);
        tvTime.setText("00:00:00", 40);
        addDraw(tvTime);
    }

    public void createMyRanking() {
        myRanking = new MyRanking(0, 920, 720, 70, mainController);
        myRanking.setVisible(false);
        addDraw(myRanking);
    }

    public void createHit() {
        hitImgList = new ArrayList<>();

        for (int i = 0; i < hitMax; i++) {
            HitImages hit = new HitImages(hitImgSizes[i]);
            String str = String.format(Locale.US, "%02d", i);

            for (int j = 0; j < hitCntArr[i]; j++) {
                String key = "hit_" + str + "_" + String.format(Locale.US, "%02d", (j + 1)) + ".png";
                // Keys follow hit_TT_FF.png, with a two-digit type from 00 and a two-digit frame
                // from 01; for example, type 2 loads hit_02_01 to hit_02_05.
                int handle = TextureManager.handleMap.get(key);
                hit.add(handle);
            }
            hitImgList.add(hit);
        }
    }

    public SpriteView getHitView(int idx, float touchX, float touchY) {
        HitImages img = hitImgList.get(idx);
        SpriteView hit = new SpriteView(img.toArray(), 0, 0, img.width, img.height, mainController);
        // Offsets by half the sprite size so that the hit image is centred on the touch point.
        float posX = touchX - hit.halfWidth;
        float posY = touchY - hit.halfHeight;
        hit.setPosition(posX, posY);

        return hit;
    }

    public void createStepBar() {
        stepBar = new StepBar("full_stepbar.png", 32f, 136f, 656, 66, mainController);
        addDraw(stepBar);
    }

    public void updateGage() {
        // Drains by the per-level amount plus noTouchMinus while the gauge is positive. A gauge
        // that goes below zero, such as 0.3 - 1 = -0.7, still casts to level 0 and is clamped back
        // to 0 on the next update.
        if (curGage > 0) {
            curGage -= (Define.minusGage.get(curLevel) + noTouchMinus);
        } else {
            curGage = 0;
        }

        // Truncation picks the level: a gauge of 5.8 gives level 5, which shows meter frame 5,
        // background layers 0 to 2 (5 / 2 = 2) and grade 2.
        int curTempLevel = (int) curGage;
        // The meter, background and grade are only refreshed when the integer level changes, not
        // on every update.
        if (curLevel != curTempLevel) {
            curLevel = curTempLevel;
            setSpeedMeter(curLevel);
            setBg(curLevel / 2);
            showGrade();
        } else {
            return;
        }
    }

    public void checkNoTouch() {
        long curTime = System.currentTimeMillis();
        // Sets the extra drain to 1 when no more than Define.noTouchSpeed ms have passed since
        // preTouchTime.
        if (curTime - preTouchTime <= Define.noTouchSpeed) {
            noTouchMinus = 1f;
        }
    }

    public void showGrade() {
        // Two levels share a grade: levels 0 to 1 show none, 2 to 3 show grade 1, and so on up to
        // level 12, which shows grade 6.
        int num = curLevel / 2;

        if (num == 0)
            return;
        if (num > gradeMax)
            return;
        // A repeated grade shows nothing new. A drop only records the lower grade, so rising again
        // replays the banner; for example, falling from grade 3 to 2 and climbing back to 3 shows
        // banner 3 and fire again.
        if (preGrade == num) {
            return;
        } else if (preGrade > num) {
            preGrade = num;
            return;
        }

        SpriteView gradeView = gradeList.get(num - 1);

        // When the banner isn't already playing, fire plays, all other grade banners are removed,
        // and only this one is added.
        if (!effectController.contains(gradeView)) {
            SpriteView fireView = getFireView();
            showFire(fireView);
            effectController.removeAll(gradeList);
            effectController.addEffect(gradeView);
        }
        preGrade = num;
    }

    public void showFire(SpriteView fire) {
        effectController.addEffect(fire);
    }

    public SpriteView getFireView() {
        // Builds a fresh fire sprite from fire_1.png to fire_8.png each time a grade is reached.
        int[] handles = new int[fireMax];

        for (int i = 0; i < fireMax; i++) {
            int num = i + 1;
            String key = "fire_" + num + ".png";
            int handle = TextureManager.handleMap.get(key);
            handles[i] = handle;
        }
        SpriteView fire = new SpriteView(handles, 126.0f, 200.0f, 468, 278, mainController);

        return fire;
    }

    public void createSpeedMeter() {
        // One meter image per level, full_clicker0 to full_clicker12, so any level from 0 to
        // maxLevel - 1 has a frame.
        int[] handle = new int[maxLevel];
        for (int i = 0; i < handle.length; i++) {
            String key = "full_clicker" + i + ".png";
            handle[i] = TextureManager.handleMap.get(key);
        }
        speedMeter = new SpeedMeter(handle, 181, 263f, 357, 155, mainController);
        addDraw(speedMeter);

        gradeList = new ArrayList<>();
        for (int i = 0; i < gradeMax; i++) {
            int[] handles = new int[20];
            int num = i + 1;
            String key = "grade_" + num + ".png";

            // Every one of the 20 frame slots holds the same grade texture, so the banner plays as
            // a still image.
            for (int j = 0; j < handles.length; j++) {
                handles[j] = TextureManager.handleMap.get(key);
            }

            SpriteView gradeView = new SpriteView(handles, 62f, 270f, 624, 146, mainController);
            gradeList.add(gradeView);
        }
    }

    public void gageUp() {
        // Each tap adds Define.touchGage. The gauge is capped at maxLevel - 1 (12), so curLevel
        // never indexes past the 13 meter frames, and curLevel / 2 never passes 6.
        if (curGage + Define.touchGage < maxLevel) {
            curGage += Define.touchGage;
        } else {
            curGage = maxLevel - 1;
        }
    }

    public void setBg(int idx) {
        startBGAni(idx);
    }

    public void setSpeedMeter(int curLevel) {
        speedMeter.setLevel(curLevel);
    }

    public void createBG() {
        bgList = new ArrayList<>();

        for (int i = 0; i < bgMax; i++) {
            String str = String.format(Locale.US, "%02d", (i + 1));
            String key = "BG_" + str + ".png";
            int handle = TextureManager.handleMap.get(key);

            // Each layer is a 720x2560 image that starts hidden; startBGAni decides which layers
            // show.
            View bg = new View(handle, 0, 0, 720, 2560, mainController);
            bg.setVisible(false);
            bgList.add(bg);
            addDraw(bg);
            final int idx = i;

            Animation ani = new Animation() {
                @Override
                public void setData() {
                    // The layer index comes from the tag put on the animation below, so the tag
                    // must be set before this data is computed.
                    int idx = (int) getTag("idx");
                    srcY = -bgDistance;
                    dstY = 0;
                    // Layer i gets (i + 1) / 7 of full speed, so its cycle lasts 1100 * 7 / (i +
                    // 1) ms: 7700 ms for layer 0 and 1100 ms for layer 6.
                    float curVelocity = (velocity * (idx + 1) / 7f);
                    duration = (int) (bgDistance / curVelocity);
                    repeatMode = ANI_MODE_INFINITY;
                }
            };

            ani.putTag("idx", idx);
            bg.setAnimation(ani);
        }

        // Starts with only the slowest layer scrolling; that layer also becomes firstBG, the tap
        // target.
        curLevel = 0;
        startBGAni(curLevel);
        firstBG = bgList.get(0);
    }

    public void startBGAni(int idx) {
        // Every layer is stopped and hidden, then layers 0 through idx are restarted, so a higher
        // index stacks more and faster layers on top.
        for (int i = 0; i < bgMax; i++) {
            View bg = bgList.get(i);
            bg.startAni(false);
            bg.setVisible(false);
        }
        for (int i = 0; i <= idx; i++) {
            View bg = bgList.get(i);
            bg.startAni(true);
            bg.setVisible(true);
        }
    }

    public void stopBGAni(int idx) {
        View bg = bgList.get(idx);
        bg.startAni(false);
    }

    public void createEgg() {
        backLight = new View("ef_twinkle2.png", UtilFunc.getAlignVirtualCenterX(1070), 320f, 1070, 768, mainController);
        backLight.setVisible(false);
        addDraw(backLight);

        onHatched = false;
        eggView = new EggView(117f, 350f, 487, 678, mainController);
        addDraw(eggView);

        // Shakes the egg 5 px either way around its current x, 50 ms per sweep, repeated 5 times
        // back and forth; rightAni is the same shake starting to the right.
        leftAni = new Animation() {
            @Override
            public void setData() {
                EggView eggView = (EggView) getTag("eggView");
                srcX = eggView.x - EggMenu.this.shakeWidth;
                dstX = eggView.x + EggMenu.this.shakeWidth;
                duration = 50;
                repeatCnt = 5;
                repeatMode = ANI_MODE_REVERSE;
            }
        };
        leftAni.putTag("eggView", eggView);

        rightAni = new Animation() {
            @Override
            public void setData() {
                EggView eggView = (EggView) getTag("eggView");
                srcX = eggView.x + EggMenu.this.shakeWidth;
                dstX = eggView.x - EggMenu.this.shakeWidth;
                duration = 50;
                repeatCnt = 5;
                repeatMode = ANI_MODE_REVERSE;
            }
        };
        rightAni.putTag("eggView", eggView);

        addTouch(firstBG);
    }

    public void startShakeAni(Act act) {
        EggView eggView = (EggView) act.getTag("eggView");
        Animation leftAni = (Animation) act.getTag("leftAni");
        Animation rightAni = (Animation) act.getTag("rightAni");

        // Alternates direction on each tap by checking which shake the egg is running now.
        if (leftAni == eggView.getAnimation()) {
            eggView.setAnimation(rightAni);
        } else {
            eggView.setAnimation(leftAni);
        }
        eggView.startAni(true);
    }

    public void update() {
        // The base update runs first, then the countdown text, then the gauge drain.
        super.update();
        updateTime();
        updateGage();
    }

    public void stopCount() {
        bCount = false;
    }

    public void startCount() {
        bCount = true;
    }

    public void updateTime() {
        if (!bCount)
            return;
        if (!egg.enable)
            return;

        // Progress is the used share of one crack period; for example, a period of 1000 with 250
        // left gives a ratio of 0.75.
        long remainTime = egg.crackTime - ServerTimer.timestamp;
        float crackTime = (float) (Define.eggCrackTime - remainTime) / (float) (Define.eggCrackTime);

        // At zero or below, the count stops and the display shows a full bar and a zero time; the
        // level or hatch change waits for the next tap in countDown.
        if (remainTime <= 0) {
            stopCount();
            setRemainTime(0l);
            stepBar.setRatio(1f);
        } else {
            stepBar.setRatio(crackTime);
            setRemainTime(remainTime);
        }
    }

    public void setRemainTime(long timeLong) {
        // Adds (4 - level) whole crack periods to the time shown; for example, at level 1 three
        // extra periods are added, and at level 4 none.
        long offset = Define.eggCrackTime * (6 - egg.level - 2);

        String time = mainController.dateHandler.changeToTime(timeLong + offset);
        tvTime.setText(time, 50);
    }

    public void onHatch(Egg egg) {
        // During the weekend event, the coupon value is multiplied when the server day is "토"
        // (Saturday) or "일" (Sunday). If no date is returned, or it has fewer than four fields, a
        // network toast shows and the value stays as it is.
        if (Define.eventWeekend.enable) {
            String date[] = serverController.requestServerTime();
            if (date == null || date.length < 4) {
                mainController.showToastTop(R.string.str_network_state);
            } else {
                if (date[3].equals("토") || date[3].equals("일")) {
                    egg.val *= Define.eventWeekend.multi;
                }
            }
        }

        // Setting onHatched blocks further taps, and disabling the egg makes countDown and
        // updateTime return early.
        onHatched = true;
        egg.setEnable(false);

        boolean isBonus = eggController.hatchEgg(egg);

        stepBar.setRatio(1f);
        String time = mainController.dateHandler.changeToTime(0);
        tvTime.setText(time, 50);

        mainController.soundController.play(SoundController.SOUND_BREAK_EGG);

        // The value is saved as a pending coupon before any animation, so it survives if the claim
        // never finishes; getCoupon and retry remove it.
        saveCoupon(egg.val);
        saveEgg(egg, ServerTimer.timestamp);

        String log = "알 깨짐:" + egg.id;
        serverController.updateUserData(log);

        // A bonus hatch skips the coupon animation, so the ruby text and claim button aren't shown
        // from here.
        if (!isBonus) {
            startCouponAni(egg);
        }
    }

    public void createSelectBtn() {
        // The retry button is built and registered here, but showSelectBtn shows only the claim
        // button.
        btnRetry = new TextView(100, 750f, 200, 80, mainController);
        btnRetry.setBgColor(Color.WHITE);
        btnRetry.setTextColor(Color.BLACK);
        btnRetry.setText(R.string.str_egg_retry_btn, 30);
        btnRetry.setVisible(false);
        btnRetry.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                showRetryPop();
            }
        });
        addTouch(btnRetry);
        addDraw(btnRetry);

        btnGet = new TextView(Define.virtualCenterX - 100, 750f, 200, 80, mainController);
        btnGet.setBgColor(Color.WHITE);
        btnGet.setTextColor(Color.BLACK);
        btnGet.setText(R.string.str_egg_get_btn, 30);
        btnGet.setVisible(false);
        btnGet.setAct(new Act() {
            @Override
            public void run() {
                super.run();
                getCoupon();
            }
        });
        addTouch(btnGet);
        addDraw(btnGet);
    }

    public void showRetryPop() {
        // The progress dialog is shown before the confirm pop is opened.
        mainController.showProgressDialog();

        PopAct okAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
                // Confirming blocks getCoupon and hides the buttons. Then an interstitial ad is
                // posted to the main handler, with retry() passed as the action given to the ad.
                bBtnGet = true;
                hideSelectBtn();

                Act act = new Act() {
                    @Override
                    public void run() {
                        super.run();
                        retry();
                    }
                };

                MyRunnable runnable = new MyRunnable() {
                    @Override
                    public void run() {
                        Act act = (Act) getTag("act");
                        mainController.admobManager.showInterstitial(act, AdmobManager.ADMOB_INTER_EGG);
                    }
                };

                runnable.putTag("act", act);
                mainController.handler.post(runnable);
            }
        };

        PopAct cancelAct = new PopAct(mainController) {
            @Override
            public void run() {
                super.run();
            }
        };

        menuController.showPop(R.string.str_egg_retry_title, R.string.str_egg_retry_body,
                okAct, cancelAct, true);
    }

    public void showSelectBtn() {
        // Clearing bBtnGet lets the next getCoupon go through, and macro checking is turned on
        // while the button is up.
        bBtnGet = false;
        mainController.activity.mainGLSurfaceView.setCheckMacro(true);
        btnGet.setVisible(true);
    }

    public void hideSelectBtn() {
        mainController.activity.mainGLSurfaceView.setCheckMacro(false);
        btnRetry.setVisible(false);
        btnGet.setVisible(false);
    }

    public void getCoupon() {
        // Only the first press claims. Later presses return at once, and just the first of them
        // sends a duplicate-button log.
        if (bBtnGet) {
            if (!bSendGetLog) {
                serverController.updateDuplicateCoupon("중복 버튼");
                bSendGetLog = true;
            }
            return;
        } else {
            bBtnGet = true;
        }

        // The pending coupon is cleared, then a coupon carrying the egg is sent to the server and
        // the main menu is opened.
        removeSavedCoupon(egg.val);

        Coupon newCoupon = new Coupon(egg.val, mainController);
        newCoupon.setEgg(egg);

        serverController.getCoupon(newCoupon);
        menuController.startMenu(thisMenu, menuController.mainMenu, null);
    }

    public void saveEgg(Egg egg, long timeStamp) {
        eggController.saveEgg(egg, timeStamp);
    }

    public void saveCoupon(int coupon) {
        mainController.saveFailCoupon(coupon + "");
    }

    public void removeSavedCoupon(int coupon) {
        mainController.removeFailCoupon(coupon);
    }

    public void retry() {
        // Drops the pending coupon, so it won't be restored later, and resets the hatch visuals
        // before starting on a new egg from eggController.
        removeSavedCoupon(egg.val);

        if (aniEggView != null) {
            removeDraw(aniEggView);
            aniEggView.setVisible(false);
        }

        if (tvRuby != null) {
            tvRuby.setVisible(false);
        }

        if (backLight != null) {
            backLight.setVisible(false);
        }

        onHatched = false;

        if (myRanking != null)
            myRanking.setVisible(false);

        if (tvTime != null)
            tvTime.setVisible(true);

        setEgg(eggController.createEgg());
    }

    public void draw(float[] matrix) {
        super.draw(matrix);
    }

    public void check() {
        super.check();
    }

    public void loadTextures() {
        super.loadTextures();
    }

    public void countDown() {
        // Taps on a disabled (already hatched) egg change nothing.
        if (!this.egg.enable) {
            return;
        }

        long remainTime = this.egg.crackTime - ServerTimer.timestamp;

        // Three cases. If time remains, each tap cuts crackTime by the base reduction plus a
        // per-level bonus. If time is up and the egg is ready to hatch, it levels up and hatches.
        // If time is up and it isn't ready, it levels up and starts a new full crack period from
        // now.
        if (remainTime > 0) {
            this.egg.setCrackTime(this.egg.crackTime - (Define.eggReduceTime + Define.eggReduceBonus.get(curLevel)));
            countTouch();
            startCount();
        } else if (remainTime <= 0 && this.egg.readyHatch()) { //부화 됨.
            this.egg.levelUp(); //레벨 업.
            onHatch(this.egg);
            stopCount();
        } else if (remainTime <= 0) { //레벨 오름.
            long crackTime = ServerTimer.timestamp + Define.eggCrackTime;
            this.egg.parseCrackTime(crackTime);
            this.egg.levelUp(); //레벨 업.
            String userDesc = "crack : " + this.egg.level;
            serverController.putUserData(userDesc);
            startCount();
        }
    }

    public void countTouch() {
        egg.touchCnt++;

        // Sends a progress log on every eggTouchSave-th tap; for example, with 100 that is taps
        // 100, 200 and so on.
        if (egg.touchCnt % Define.eggTouchSave == 0) {
            String userDesc = "touch 100 save";
            serverController.putUserData(userDesc);
        }
    }

    public View onTouch(final TouchEvent e) {
        View sp = null;

        // The base menu handles buttons first, so the claim button still works after hatching even
        // though egg taps are ignored.
        sp = super.onTouch(e);

        if (onHatched)
            return sp;

        if (e.action == MotionEvent.ACTION_DOWN) {
            // The tap's work runs inside this act, in this order: shake, hit effect at the act's x
            // and y, time cut, gauge rise, sound. The egg view and both shakes travel as tags.
            Act shakeAct = new Act() {
                @Override
                public void run() {
                    super.run();
                    startShakeAni(this);
                    showHit(x, y);
                    countDown();
                    gageUp();
                    mainController.soundController.play(SoundController.SOUND_CHIP);
                }
            };

            shakeAct.putTag("eggView", eggView);
            shakeAct.putTag("leftAni", leftAni);
            shakeAct.putTag("rightAni", rightAni);
            // The first background layer gets the touch-down with its coordinates and is given the
            // act to run.
            firstBG.onTouchDown(shakeAct, e.x, e.y);
        }

        return sp;
    }

    public void onPause() {
        super.onPause();
    }

    public void showHit(float touchX, float touchY) {
        // The hit type follows the grade, curLevel / 2; an index at or past hitMax falls back to
        // type 0.
        int idx = curLevel / 2;
        if (idx >= hitMax) {
            idx = 0;
        }

        SpriteView hitView = getHitView(idx, touchX, touchY);
        effectController.addEffect(hitView);
    }

    public void destroy() {
        super.destroy();
        // Undoes what init set up: the banner is stopped, the system UI is shown, multi-touch is
        // off and the countdown is stopped.
        hideBanner();

        if (activity != null)
            activity.showSystemUI();

        mainController.setMultiTouch(false);
        stopCount();
    }

    public void hideBanner() {
        mainController.admobManager.stopBanner();
    }

    public boolean onBack() {
        boolean isBack = super.onBack();

        if (isBack) {
            // Back after hatching claims the coupon, the same as pressing the claim button; before
            // hatching it just returns to the main menu.
            if (onHatched) {
                getCoupon();
            } else {
                menuController.startMenu(thisMenu, menuController.mainMenu, null);
            }
        }

        return isBack;
    }
}
