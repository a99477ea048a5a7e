package com.ralmelin.files.model

enum class ViewMode { LIST, GRID }
