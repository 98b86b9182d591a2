/*
 * Keeps a list of views to animate and builds two ready-made scale animations whose end listeners
 * set a follow-up animation on the same view. update asks each registered view to advance its
 * animation, and clearAll clears the animation of each one. init must run before any other call,
 * because viewList is null until then.
 */
package eldorado.mobile.wallet.animation;

import eldorado.mobile.wallet.menu.view.View;

import java.util.ArrayList;

//애니메이션 관리
public class AnimationController {
    public ArrayList<View> viewList;

    public void init() {
        viewList = new ArrayList<>();
    }

    public void addView(View view) {
        viewList.add(view);
    }

    /**
     * Pop-in: scales from 0.1 to 1.01 over 150 ms. On end it sets a settle animation from 1.01 to
     * 1.0 over 80 ms on the view, so the view overshoots by 1% and comes to rest at full size.
     */
    public Animation popAnimation() {
        Animation ani = new Animation() {
            @Override
            public void setData() {
                srcScale = 0.1f;
                dstScale = 1.01f;
                duration = 150;
            }
        };

        ani.setAniListener(new AniListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                Animation returnAni = new Animation() {
                    @Override
                    public void setData() {
                        srcScale = 1.01f;
                        dstScale = 1.0f;
                        duration = 80;
                    }
                };
                animation.view.setAnimation(returnAni);
            }
        });
        return ani;
    }

    /**
     * Looping pulse: scales from 1.0 to 1.08 in 150 ms, then back to 1.0 in 80 ms. The return
     * animation's listener sets the first animation again, which gives a 230 ms cycle that repeats
     * until something else replaces it.
     */
    public Animation getScaleAni() {
        Animation ani = new Animation() {
            @Override
            public void setData() {
                srcScale = 1.0f;
                dstScale = 1.08f;
                duration = 150;
            }
        };

        ani.setAniListener(new AniListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                Animation returnAni = new Animation() {

                    @Override
                    public void setData() {
                        srcScale = 1.08f;
                        dstScale = 1.0f;
                        duration = 80;
                    }
                };
                animation.view.setAnimation(returnAni);
                AniListener aniListener = new AniListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        Animation startAni = (Animation) getTag("startAni");
                        animation.view.setAnimation(startAni);
                    }
                };

                returnAni.setAniListener(aniListener);
                // The tag holds the outer animation, because the inner listener's own parameter
                // shadows that name and it needs the outer animation to restart the cycle.
                aniListener.putTag("startAni", animation);
            }
        });
        return ani;
    }

    public void removeView(View view) {
        viewList.remove(view);
    }

    public void clearAll() {
        // Loops over a copy, so any change to viewList made during clearAnimation does not alter
        // the iteration.
        ArrayList<View> tempList = new ArrayList<>();
        tempList.addAll(viewList);
        for (int i = 0; i < tempList.size(); i++) {
            tempList.get(i).clearAnimation();
        }
    }

    public void update() {
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).animate();
        }
    }
}
