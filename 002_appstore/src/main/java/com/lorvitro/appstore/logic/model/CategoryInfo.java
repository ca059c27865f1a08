package com.lorvitro.appstore.logic.model;

/**
 * A software or game category; FusionField keeps lists of them, which nothing fills yet.
 */
public class CategoryInfo {
}
