package com.fenranor.harmoniumlite.services;

import com.badlogic.gdx.InputMultiplexer;

/**
 * The one input processor of a screen: hands each event to its processors in the order they were
 * added, until one of them takes it.
 */
public class InputEventPublisher extends InputMultiplexer {
}
