package com.norvofen.union;

/**
 * Logo screen callbacks: showLogo gets a drawable id and an ARGB colour; endLogo closes the logo.
 */
public interface LogoCallBack {
    void showLogo(int logoImg, int logoBgcolor);

    void endLogo();
}
