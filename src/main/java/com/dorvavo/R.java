package com.dorvavo;

public final class R {
    private R() {}
}
