package com.example.rydemo.interfaces;

/** Lets a list row report back to its screen. */
public interface Item_confirm
{
	void doback(String action);
}
