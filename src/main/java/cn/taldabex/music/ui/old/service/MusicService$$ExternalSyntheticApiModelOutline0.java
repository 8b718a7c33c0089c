package cn.taldabex.music.ui.old.service;
