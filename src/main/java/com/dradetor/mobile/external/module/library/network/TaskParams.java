package com.dradetor.mobile.external.module.library.network;

/** The member module's name for the app's request parameters. */
public class TaskParams extends com.dradetor.mobile.library.network.TaskParams {
}
