package com.zentalix.kyupgrade.base;
public class SqApp extends android.app.Application {}
