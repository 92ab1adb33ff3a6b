package com.fenranor.harmoniumlite.screens;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.InvocationStrategy;
import com.artemis.World;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsUpdater;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisSound;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.scene.SceneViewport;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.DirtyCleanerSystem;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;
import com.kotcrab.vis.runtime.util.BootstrapInvocationStrategy;
import com.kotcrab.vis.runtime.util.EntityEngine;
import com.kotcrab.vis.runtime.util.EntityEngineConfiguration;

import cslibgdxutils.CS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An artemis world built as a VisEditor scene would be: named sprites with their sounds, the
 * bounds systems and the screen's systems, started as Scene.init starts them. Screen size is
 * 1000 x 500 pixels over the camera's viewport.
 */
public class SceneWorld {
    /**
     * White keys are 1 × 3 world units. Black keys are 0.6 wide and half as tall.
     */
    public static final float KEY_WIDTH = 1f, KEY_HEIGHT = 3f;

    public final Map<String, Sound> sounds = new HashMap<>();
    public final Preferences prefs = mock(Preferences.class);
    /**
     * The world exists only after start, so entities wait here and are created in the order they
     * were added.
     */
    private final List<Runnable> entities = new ArrayList<>();
    /**
     * This is shared by every keyboard of the scene, so each pressed-look template is made once.
     */
    private final Set<String> templates = new HashSet<>();
    private final float viewportWidth, viewportHeight;
    public World world;

    public SceneWorld(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        // This loads the libGDX natives before any gdx class that needs them is used.
        GdxNativesLoader.load();
        Gdx.app = mock(Application.class);
        Gdx.graphics = mock(Graphics.class);
        // screenAt depends on this 1000 × 500 screen, since it flips y against 500.
        when(Gdx.graphics.getWidth()).thenReturn(1000);
        when(Gdx.graphics.getHeight()).thenReturn(500);
        Gdx.files = mock(Files.class);
        Gdx.audio = mock(Audio.class);
        // Each new sound is a fresh mock.
        when(Gdx.audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
        // Unstubbed reads from the mock prefs return Mockito's defaults: false, 0 or null.
        CS.csPrefs = new CS.CSPrefs(prefs);
    }

    /** A sprite of the given place and size, with a tint; its own region tells it apart. */
    public SceneWorld sprite(String id, float x, float y, float width, float height) {
        entities.add(() -> {
            // Each sprite has its own mocked texture, so comparing textures tells which sprite's
            // look a key now shows.
            VisSprite sprite = new VisSprite(region());
            sprite.setSize(width, height);
            world.createEntity().edit().add(new VisID(id)).add(new Transform(x, y)).add(sprite).add(new Tint());
        });
        return this;
    }

    private static TextureRegion region() {
        Texture texture = mock(Texture.class);
        when(texture.getWidth()).thenReturn(64);
        when(texture.getHeight()).thenReturn(64);
        return new TextureRegion(texture);
    }

    public SceneWorld hidden(String id) {
        entities.add(() -> world.createEntity().edit().add(new VisID(id)).add(new Transform(0, 0))
                .add(new VisSprite(region())).add(new Invisible()));
        return this;
    }

    /**
     * White keys side by side from x = 0 at height y, a black key after each c, d, f, g and a that
     * has a white key to its right, the pressed-look templates, and a sound for every note; the
     * keyboards of one scene share the sounds.
     */
    public SceneWorld keyboard(String prefix, float y, String... whiteKeys) {
        for (int i = 0; i < whiteKeys.length; i++) {
            sprite(prefix + whiteKeys[i], i * KEY_WIDTH, y, KEY_WIDTH, KEY_HEIGHT);
            sound("sound" + whiteKeys[i]);
            // A black key follows c, d, f, g or a only when another white key comes next, so the
            // closing c8 gets none. It spans x = i + 0.7 to i + 1.3, over the joint at i + 1, in
            // the upper half of the key.
            if ("cdfga".indexOf(whiteKeys[i].charAt(0)) >= 0 && i + 1 < whiteKeys.length) {
                sprite(prefix + whiteKeys[i] + "#", i * KEY_WIDTH + 0.7f, y + KEY_HEIGHT / 2, 0.6f, KEY_HEIGHT / 2);
                sound("sound" + whiteKeys[i] + "#");
            }
        }
        for (String template : new String[]{"blackPressed", "whitePressed", "whiteNoShadowPressed",
                "flippedBlackPressed", "flippedWhitePressed", "flippedWhiteNoShadowPressed"}) {
            // add is false for a template the scene already has, so a second keyboard adds none.
            // The templates sit at (-10, -10), out of view.
            if (templates.add(template)) sprite(template, -10, -10, KEY_WIDTH, KEY_HEIGHT);
        }
        return this;
    }

    public SceneWorld sound(String id) {
        // A repeated id keeps its first mock and adds no second entity.
        if (sounds.containsKey(id)) return this;
        Sound sound = mock(Sound.class);
        sounds.put(id, sound);
        entities.add(() -> world.createEntity().edit().add(new VisID(id)).add(new VisSound(sound)));
        return this;
    }

    public World start(BaseSystem... systems) {
        EntityEngineConfiguration config = new EntityEngineConfiguration();
        // The id lookup, the camera and the bounds systems come before the screen's systems. The
        // dirty cleaner goes last, after everything that changed a frame.
        for (BaseSystem system : new BaseSystem[]{new VisIDManager(),
                new CameraManager(SceneViewport.STRETCH, viewportWidth, viewportHeight, 1),
                new SpriteBoundsCreator(), new SpriteBoundsUpdater()}) {
            config.setSystem(system);
        }
        for (BaseSystem system : systems) config.setSystem(system);
        config.setSystem(new DirtyCleanerSystem());
        EntityEngine engine = new EntityEngine(config);
        world = engine;
        // The queued entities are created only now that the engine exists.
        entities.forEach(Runnable::run);
        // As Scene.init: the new entities enter the systems, then every system hears that the
        // scene is ready.
        engine.setInvocationStrategy(new BootstrapInvocationStrategy());
        engine.process();
        engine.setInvocationStrategy(new InvocationStrategy());
        for (BaseSystem system : world.getSystems()) {
            if (system instanceof AfterSceneInit) ((AfterSceneInit) system).afterSceneInit();
        }
        // One more frame makes the bounds match whatever afterSceneInit moved.
        frame();
        return world;
    }

    /** One frame without time passing: the bounds follow what the systems moved. */
    public void frame() {
        // A zero delta keeps time-driven systems from advancing.
        world.setDelta(0);
        world.process();
    }

    public Entity entity(String id) {
        return world.getSystem(VisIDManager.class).get(id);
    }

    public <T extends com.artemis.Component> T get(String id, Class<T> type) {
        return entity(id).getComponent(type);
    }

    /** The screen pixel at this world point. */
    public int[] screenAt(float worldX, float worldY) {
        Vector3 v = world.getSystem(CameraManager.class).getCamera().project(new Vector3(worldX, worldY, 0));
        // project measures y from the bottom, while touches count from the top. The world's bottom
        // edge projects to 0, so it becomes screen y 500.
        return new int[]{Math.round(v.x), Math.round(500 - v.y)};
    }

    /** The screen pixel in the middle of the named sprite, in its lower quarter. */
    public int[] screenAtSprite(String id) {
        Transform t = get(id, Transform.class);
        VisSprite s = get(id, VisSprite.class);
        // The x middle takes the zoom (scaleX) into account. A quarter of the height up lies below
        // the black keys, which cover only the upper half, so the point hits the white key itself.
        return screenAt(t.getX() + s.getWidth() * t.getScaleX() / 2, t.getY() + s.getHeight() / 4);
    }
}
