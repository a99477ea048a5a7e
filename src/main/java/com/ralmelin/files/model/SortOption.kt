package com.ralmelin.files.model

enum class SortField { NAME, DATE, SIZE, TYPE }

enum class SortDirection { ASCENDING, DESCENDING }

data class SortOption(
    val field: SortField = SortField.NAME,
    val direction: SortDirection = SortDirection.ASCENDING,
    val foldersFirst: Boolean = true
)
