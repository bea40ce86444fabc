package com.dradetor.mobile.external.module.library.network;

/** The member module's name for the app's request result. */
public class TaskReturn extends com.dradetor.mobile.library.network.TaskReturn {
}
